/*
 * Shows one Event on a details screen. The Event travels as JSON: toBundle serializes it under
 * ARG_KEY, createIntent hands that bundle and the title to HostActivity, and onViewCreated parses
 * it back and fills each section. Each section hides its container when its source values are
 * empty, so the layout shrinks to the data present. The image loads through Glide only when
 * firstImage is set.
 */
package my.tourism.promotion

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_promotion_details.*

import my.tourism.config.Event
import my.tourism.feedback.FeedbackFragment
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.HostActivity
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError

class PromotionDetailsFragment : BaseFragment() {
    @SuppressLint("SetTextI18n")
    private fun setDateRange(startDate: String?, endDate: String?) {
        // Both ends must be non-empty; if either is missing the whole row is hidden rather than
        // showing half a range.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            action_date_view.setVisibility(View.VISIBLE)
            action_date_textView.setText("$startDate - $endDate")
        } else {
            action_date_view.setVisibility(View.GONE)
        }
    }

    private fun setDescription(description: String?) {
        action_description_textView.setText(description)
        action_description_view.setVisibility(
            if (TextUtils.isEmpty(description)) View.GONE else View.VISIBLE
        )
    }

    private fun setDetails(details: String?) {
        action_details_textView.setText(details)
        action_details_view.setVisibility(
            if (TextUtils.isEmpty(details)) View.GONE else View.VISIBLE
        )
    }

    private fun setFeedback(event: Event) {
        val feedback = event.feedback
        // Blank feedback text hides the button; the click listener is still attached, but a GONE
        // view receives no clicks.
        feedback_button.setVisibility(
            if (AppUtils2.isBlankString(feedback)) View.GONE else View.VISIBLE
        )
        feedback_button.setText(feedback)
        feedback_button.setOnClickListener(
            View.OnClickListener {
                // Opens the feedback screen for the whole Event, not just its feedback label.
                startActivity(FeedbackFragment.createItemIntent(getActivity(), event))
            })
    }

    private fun setAskDetails(phone: String?) {
        ask_details_button.setVisibility(
            if (AppUtils2.isBlankString(phone)) View.GONE else View.VISIBLE
        )
        ask_details_button.setText(phone)
        ask_details_button.setOnClickListener(
            View.OnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                // The raw phone string becomes a tel: URI so the dialer opens with the number
                // filled in; ACTION_DIAL does not place the call itself.
                intent.setData(Uri.parse("tel:$phone"))
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun setTimeRange(startTime: String?, endTime: String?) {
        // Example: "10:00" and "18:00" show "10:00 - 18:00"; "10:00" with an empty end hides the
        // row.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            action_time_view.setVisibility(View.VISIBLE)
            action_time_textView.setText("$startTime - $endTime")
        } else {
            action_time_view.setVisibility(View.GONE)
        }
    }

    private fun setWeekDays(weekDays: List<Int>?) {
        // Text is formatted even for a null or empty list, but the view is then hidden, so that
        // text is never seen.
        action_week_days_textView.setText(
            AppUtils2.formatWeekDays(
                activity, weekDays
            )
        )
        action_week_days_view.setVisibility(
            if (weekDays == null || weekDays.isEmpty()
            ) View.GONE else View.VISIBLE
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The base result is ignored; this inflated layout is what the fragment shows, and the
        // synthetic view fields used in onViewCreated resolve against it.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_promotion_details, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reverses toBundle; the fragment must be created with those arguments, since arguments
        // and the ARG_KEY entry are read without a null check.
        val event = Gson().fromJson(
            arguments.getString(ARG_KEY),
            Event::class.java
        )
        action_title_textView.setText(event.title)
        setDescription(event.description)
        setTimeRange(event.fromTime, event.toTime)
        setDateRange(event.fromDate, event.toDate)
        setWeekDays(event.weekDays)
        setDetails(event.details)
        setAskDetails(event.phone)
        setFeedback(event)
        // Without an image the view keeps whatever the layout defines.
        if (!TextUtils.isEmpty(event.firstImage)) {
            val request =
                Glide.with(getActivity()).load(AppUtils2.parseFixedUri(event.firstImage))
            request.apply(
                RequestOptions().withCacheAndError(
                    getActivity(),
                    event.firstImage
                )
            )
            request.into(actions_imageView)
        }
    }

    companion object {
        private const val ARG_KEY = "KEY_ITEM"

        /**
         * Serializes the whole Event to one JSON string under ARG_KEY, the form onViewCreated
         * reads back.
         */
        fun toBundle(event: Event): Bundle {
            val args = Bundle()
            args.putString(ARG_KEY, Gson().toJson(event))
            return args
        }

        fun createIntent(context: Context, event: Event): Intent {
            return HostActivity.createIntent(
                context, event.title, toBundle(event), PromotionDetailsFragment::class.java
            )
        }
    }
}
