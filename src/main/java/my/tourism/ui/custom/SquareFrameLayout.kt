/*
 * Reads one optional boolean styleable attribute that can turn squaring off; while it is on,
 * measurement passes the same exact spec for both axes, sized to the smaller offered dimension.
 */
package my.tourism.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import cloud.money.server.mining.R
import kotlin.math.min

/**
 * Keeps the FrameLayout square, sized to the smaller of the available width and height.
 */
class SquareFrameLayout : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        attrs ?: return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SquareFrameLayout)
        // showWatermark is the last index, so the loop covers every attribute set on this view.
        val showWatermark = typedArray.indexCount - 1
        (0..showWatermark).forEach {
            val attr = typedArray.getIndex(it)
            when (attr) {
                // Only index 0 of the styleable is read; if it is absent squareEnabled keeps its
                // true default.
                0 -> squareEnabled = typedArray.getBoolean(attr, false)
            }
        }
        typedArray.recycle()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!squareEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // For offers of 400 by 700, both specs become EXACTLY 400 whatever the incoming modes
        // were.
        val size = MeasureSpec.makeMeasureSpec(min(widthSize, heightSize), MeasureSpec.EXACTLY)
        super.onMeasure(size, size)
    }

    private var squareEnabled = true

}
