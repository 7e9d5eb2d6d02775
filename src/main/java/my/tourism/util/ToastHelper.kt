/*
 * Shows a toast for a string resource or text. It picks the platform default toast or a custom
 * layout based on the custom_toast boolean read through AppInfo. The custom path inflates
 * view_toast, shows or hides its icon, and may lift the toast above the bottom menu.
 */
package my.tourism.util

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.view.LayoutInflater

import cloud.money.server.mining.R

class ToastHelper {
  companion object{

      private fun showMessageAlt(context: Context, message: CharSequence, length: Int, image: Boolean){
          val layout = LayoutInflater.from(context).inflate(R.layout.view_toast, null)
          val icon = layout.findViewById<ImageView>(R.id.icon)
          val textView = layout.findViewById<TextView>(R.id.text)
          val toast = Toast(context)
          icon.visibility = if (image) View.VISIBLE else View.GONE
          textView.text = message
          toast.view = layout
          toast.duration = length

          // When toast_on_bottom_menu is true, the toast is anchored to the bottom, offset upward
          // by bottom_menu_large_height pixels.
          val adjust = context.resources.getBoolean(R.bool.toast_on_bottom_menu)
          if (adjust){
              val offsetY = AppInfo.getDimensionPixelSize(R.dimen.bottom_menu_large_height)
              toast.setGravity(Gravity.BOTTOM, 0, offsetY)
          }
          toast.show()
      }

      private fun showMessageDefault(context: Context, message: CharSequence, length: Int){
          Toast.makeText(context, message, length).show()
      }

      fun show(context: Context, resId: Int, length: Int, image: Boolean = true){
          val message = AppInfo.getString(resId)
          show(context, message, length, image)
      }

      /**
       * The !! throws a NullPointerException on a null context. A null message is passed on and
       * handled below.
       */
      fun showMessage(context: Context?, message: CharSequence?, length: Int, image: Boolean = true) = show(context!!, message, length, image)

      fun show(context: Context, message: CharSequence?, length: Int, image: Boolean = true){
          // A null message returns here, so nothing is inflated or shown.
          message ?: return

          val altMessaging = AppInfo.getBoolean(R.bool.custom_toast)

          if (altMessaging){
              showMessageAlt(context, message, length, image)
          } else {
              showMessageDefault(context, message, length)
          }
      }
  }
}
