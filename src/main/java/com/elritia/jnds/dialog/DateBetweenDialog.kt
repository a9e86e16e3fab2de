package com.elritia.jnds.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseDialog
import com.elritia.jnds.base.toTime

import kotlinx.android.synthetic.main.dialog_date_between.*

class DateBetweenDialog(
    context: Context,
    private val rangeCall: (Long?, Long?) -> Unit
) : BaseDialog(context, R.style.MyDialogStyle, Gravity.BOTTOM) {

    // Millisecond values of the chosen start and end days. They stay null until picked.
    var startTime: Long? = null
    var endTime: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_date_between)
        calendarView.apply {
            scrollToCurrent()
        }
        calendarView.apply {
            // Selectable dates: from two years ago up to today
            setRange(
                curYear - 2,
                curMonth,
                curDay,
                curYear,
                curMonth,
                curDay
            )
            scrollToCalendar(curYear, curMonth, curDay)
            setSelectRange(2, -1)
            setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
                override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                    // Days carrying a scheme are intercepted and cannot be chosen. A null calendar
                    // is never intercepted.
                    return calendar?.hasScheme() ?: false
                }

                override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
                }
            })
            setOnCalendarRangeSelectListener(object : CalendarView.OnCalendarRangeSelectListener {
                override fun onCalendarSelectOutOfRange(calendar: Calendar?) {

                }

                override fun onSelectOutOfRange(calendar: Calendar?, isOutOfMinRange: Boolean) {

                }

                // The first pick sets startTime and clears any earlier endTime; the closing pick sets
                // endTime. The label prints whichever are set and leaves an unset side blank, e.g.
                // only a start shows "<start> - ".
                override fun onCalendarRangeSelect(calendar: Calendar?, isEnd: Boolean) {
                    if (isEnd) {
                        endTime = calendar?.timeInMillis
                    } else {
                        startTime = calendar?.timeInMillis
                        endTime = null
                    }
                    timeTxv.text = "${startTime?.toTime("yyyy-MM-dd") ?: ""} - ${
                        endTime?.toTime("yyyy-MM-dd") ?: ""
                    }"
                }
            })
        }

        // Either value may still be null if the range was not completed. They are passed to
        // rangeCall unchanged.
        okBtn.setOnClickListener {
            rangeCall.invoke(startTime, endTime)
            dismiss()
        }
    }
}
