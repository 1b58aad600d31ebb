/*
 * Draws one driver daily log as a duty-status grid. It lays out a row per status, hour columns
 * across the day, a horizontal line per duty event with vertical connectors at status changes,
 * per-row totals on the right, event numbers underneath, and optional markers and violation
 * colouring. setDaily must run before the first draw, because it fixes the daily, the time window
 * (beginTime to endTime) and the event list that every drawing method reads. onMeasure turns the
 * view size into the shared geometry fields, and onDraw picks the row set and then paints the
 * layers in a fixed order. Touches either select an event or the Edit button, or, when handles are
 * shown, drag two time handles; the results go out through GridViewListener.
 */
package com.solnonia.drivertraq.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.solnonia.drivertraq.viewlog.ViewLogFragment
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.IDriverViolation
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.util.HistoryUtils
import com.solnonia.vtlib.util.HosAccountProperties
import com.solnonia.vtlib.util.TimeFormatter
import com.solnonia.vtlib.util.VehicleBusHelper
import com.solnonia.vtlib.util.extensions.DateTimeUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.Hours
import org.joda.time.Interval
import org.joda.time.format.PeriodFormatterBuilder
import hos.rules.exemptions.HosExceptionChecks
import app.history.summary.DutySummary
import app.AppColors
import app.Attr
import app.DimenRes
import vt.hos.res.Styleable
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Several fields are lateinit (daily, beginTime, endTime, drivingRuleUtil, historyLabels) and are
 * first set by setDaily or onDraw. Measuring needs none of them, but drawing, touch handling and
 * getHoursCount all read them, so those throw if they run before setDaily.
 */
class GridView : View {
    /**
     * The theme colours are loaded here in the constructor body, which Kotlin runs after every
     * property initializer and init block, so they overwrite the zero defaults declared further
     * down.
     */
    constructor(context: Context) : super(context) {
        loadColors()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        // The typed array is recycled right away and nothing is read from it, so XML attributes
        // leave the view's state unchanged; only loadColors has an effect.
        val typedArray = context.obtainStyledAttributes(
            attrs, Styleable.GridView, 0, 0
        )

        typedArray.recycle()
        loadColors()
    }

    /**
     * The sizes below are in density-independent units. onMeasure turns them into pixels through
     * the px extension when scaleToDensity is on; for example, thickStroke 2 at density 3 becomes
     * a 6 px stroke.
     */
    private val pointRadius = 3.0f
    private val thinStroke = 1.0f
    private val lineStroke = 1.0f
    private val mediumStroke = 1.0f
    private val thickStroke = 2.0f
    private val markerRadius = 3.0f
    private val boldStroke = 5.0f
    private val defaultTextSize = 16.0f
    private val labelPadding = 10.0f
    private val vbusLineWidth = 3.0f
    /**
     * Assigned at the start of every onDraw from one of the two arrays below. Its size (4 or 5)
     * sets the row count for gridlines, labels, ticks and totals.
     */
    private lateinit var historyLabels: Array<String>
    private val labels24 = arrayOf("OFF", "SB", "D", "ON")
    private val labelsWithWt = arrayOf("OFF", "SB", "D", "ON", "WT")

    /**
     * Set only by setDaily. It supplies the signed time that getHoursCount scales by, the drive
     * limits for the markers, and the exception list for agriculture spans.
     */
    private lateinit var daily: IDriverDaily
    /**
     * beginTime to endTime is the visible window. timeToX clamps every time into it, and the
     * marker methods skip any time outside it.
     */
    private lateinit var beginTime: DateTime
    lateinit var endTime: DateTime
        private set
    private lateinit var drivingRuleUtil: HosExceptionChecks
    private var extendedLabels = false
    private var debugMode = false

    private var hideVbusConnections = false
    private var hideHourLabels = false
    private var ignoreViolationColors = false
    private var showHandles = false
    /**
     * The handle times start as the current time until setHandles, a drag or a state restore
     * replaces them.
     */
    private var leftHandleTs = DateTime.now()
    private var rightHandleTs = DateTime.now()
    /**
     * At most one of these flags is true. onDragged sets one on the first touch of a gesture, and
     * ACTION_UP clears both.
     */
    private var draggingRight = false
    private var draggingLeft = false

    /**
     * Time under the finger at the previous onDragged call. The drag delta is measured from it.
     */
    private var initialTime: DateTime = DateTime.now()

    private val canadaViolationColor = ContextCompat.getColor(context, AppColors.violation_color_canada)
    private val usaViolationColor = ContextCompat.getColor(context, AppColors.violation_color_usa)
    /**
     * Used only for the VBUS connect and disconnect dots.
     */
    private val handleColor = Color.parseColor("#143e43")
    private val whiteColor = Color.WHITE
    private val chartColor = ContextCompat.getColor(context, AppColors.chartColor)
    private val chartTextColor = ContextCompat.getColor(context, AppColors.chartTextColor)
    private val magentaColor = Color.MAGENTA
    private val orangeColor = ContextCompat.getColor(context, AppColors.Orange)
    private val blackColor = ContextCompat.getColor(context, AppColors.Black)
    private val cyanColor = Color.CYAN
    private val yellowColor = Color.YELLOW
    private val blueColor = Color.BLUE
    private val grayColor = Color.GRAY

    /**
     * Rebuilt on each drawHistory pass from VBUS remark notes, then drawn as dots by
     * drawVbusMarkers.
     */
    private val touchPoints = mutableListOf<Point>()
    /**
     * historyList holds only the events inside the window (set by setDaily). filteredHistory is
     * the algorithm's full history; it is needed to find the status already in effect at
     * beginTime.
     */
    private var historyList = emptyList<IDriverHistory>()
    private var filteredHistory = emptyList<IDriverHistory>()

    /**
     * Scratch bounds shared by every draw method. onMeasure fills it from "0", but drawSummary
     * overwrites it with the bounds of "00:00" before the markers run, so the marker offsets use
     * those bounds.
     */
    private val textBounds = Rect()
    /**
     * One Paint is shared by all drawing. Each method sets the colour, stroke and size it needs.
     * Setting paint.color also replaces the alpha, which is why callers that want transparency set
     * alpha after the colour.
     */
    private val paint = Paint()

    private val userSession: IUserSession = VtApplication.getApplicationState(context).requireForegroundSession()
    private val userPreferenceUtil: IUserPreferenceUtil = userSession.userPreferenceUtil
    /**
     * Falls back to AOBRD when no asset is selected or the asset has no mode.
     */
    private val regulationMode = VtApplication.getApplicationState(context).selectedAsset?.regulationMode
        ?: RegulationMode.AOBRD
    /**
     * The row at which drawEditLine draws the handle-range line. While it is null, no edit line is
     * drawn.
     */
    private var editEventType: EventType? = null
    private var is24HourFormat: Boolean = false
    /**
     * Passed to getHistoriesBetween when historyList is rebuilt in setDaily.
     */
    private val useAccountProperty = VtApplication.application.appComponent.accountPropertyUtil.isHideBorderCrossingRemarks
    private val devicePreferences: VtDevicePreferences = VtApplication.application.appComponent.devicePrefs
    private val accountPropertyUtil: HosAccountProperties =  VtApplication.application.appComponent.accountPropertyUtil

    init {
        paint.flags = Paint.ANTI_ALIAS_FLAG
        paint.typeface = Typeface.create("monospace", Typeface.BOLD)
        is24HourFormat = DateFormat.is24HourFormat(context)
        // The initial snapshot of the full history. setDaily fetches it again, so the copy taken
        // here only matters until then.
        filteredHistory = userSession.hosAlgorithm.getHistory()
    }

    /**
     * These stay 0 only during construction; loadColors in each constructor body replaces them
     * with theme values.
     */
    private var primaryDarkColor = 0
    private var primaryColor = 0
    /**
     * All geometry from here to timeSpanWidth is recomputed in onMeasure. Drawing therefore
     * depends on a measure pass having run at the current size and handle setting.
     */
    private var hourLineStroke = 0f
    private var tickStroke = 0f
    private var vbusStroke = 0f
    private var gridStroke = 0f
    private var handleStroke = 0f
    private var markerLineStroke = 0f
    private var limitStroke = 0f
    /**
     * topY is the top edge of the grid and bottomY its bottom edge. The space above topY holds
     * hour labels, handle buttons and the Edit button; the space below bottomY holds event
     * numbers, totals and handle notches.
     */
    private var bottomY = 0f
    private var topY = 0f
    private var handleLength = 0f
    private var gridHeight = 0f
    private var leftX = 0f
    private var rightX = 0f
    private var timeSpanWidth = 0f

    private var smallTextSize = 0f
    private var textSize = 0f

    var gridViewListener: GridViewListener? = null
    /**
     * Replaced each time drawPersonalUseBars draws the Edit button. onTapped hit-tests against the
     * last rectangle drawn.
     */
    private var editButtonRect = RectF()
    /**
     * 55 out of 255, roughly 22% opacity, used to fade shading and events inside the handle range.
     */
    private val shadeAlpha = 55

    private fun loadColors() {
        primaryColor = VehicleBusHelper.resolveThemeAttributeData(context, Attr.colorPrimary)
        primaryDarkColor = VehicleBusHelper.resolveThemeAttributeData(context, Attr.colorPrimaryDark)
    }

    /**
     * Must be set through setScaleToDensity before measuring, because text size, label padding and
     * every stroke width are derived from it there.
     */
    private var scaleToDensity = true

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Fall back to 1000x200 unless the size is given exactly
        when (widthMode) {
            MeasureSpec.AT_MOST -> {
                val maxWidth = 1000
                // With AT_MOST the width is capped at 1000: a 1440 px limit gives 1000, while an
                // 800 px limit stays 800. The else branch can't be reached here.
                widthSize = if (widthMode == MeasureSpec.AT_MOST) min(maxWidth, widthSize) else maxWidth
            }
            MeasureSpec.EXACTLY -> {}
            MeasureSpec.UNSPECIFIED -> widthSize = 1000
        }
        when (heightMode) {
            MeasureSpec.AT_MOST -> {
                val maxHeight = 200
                heightSize = if (heightMode == MeasureSpec.AT_MOST) min(maxHeight, heightSize) else maxHeight
            }
            MeasureSpec.EXACTLY -> {}
            MeasureSpec.UNSPECIFIED -> heightSize = 200
        }

        setMeasuredDimension(widthSize, heightSize)
        // The handle area is a quarter of the height, and only while handles are shown.
        // setShowHandles requests a new layout when that changes so this is recomputed.
        handleLength = if (showHandles) heightSize * 0.25f else 0f

        textSize = if (scaleToDensity) resources.getDimension(DimenRes.chartTextSize) else defaultTextSize
        // The small text used by drawDurationText is the labelPadding value scaled by density.
        smallTextSize = toPixels(labelPadding)
        paint.textSize = textSize
        // leftX reserves a left column wide enough for the row labels. rightX leaves room for the
        // " 00:00 " totals on the right. Everything between them is the time axis.
        leftX = paint.measureText("  DR  ")
        rightX = widthSize - paint.measureText(" 00:00 ")
        timeSpanWidth = rightX - leftX
        paint.getTextBounds("0", 0, 1, textBounds)
        // textBounds.top is negative (the glyph rises above the baseline), so topY is 2.5 glyph
        // heights down. For top = -12 this gives topY = 30, which is room for the hour labels and
        // the handle buttons.
        topY = (-2.5 * textBounds.top.toDouble()).toFloat()
        // The space below the grid is the larger of the handle length and two glyph heights.
        // Example: height 200, handleLength 50, top -12 gives max(50, 24) = 50, so bottomY = 150.
        bottomY =
            heightSize - max(handleLength.toDouble(), textBounds.top.toFloat() * -2.0).toFloat()
        gridHeight = bottomY - topY
        hourLineStroke = thinStroke.px
        tickStroke = lineStroke.px
        vbusStroke = vbusLineWidth.px
        gridStroke = mediumStroke.px
        handleStroke = thickStroke.px
        markerLineStroke = markerRadius.px
        limitStroke = boldStroke.px
    }

    /**
     * Paint order is what makes layers overlap correctly. The background and labels go first;
     * shading comes before the event lines so lines stay visible over it; handles are drawn last,
     * on top. The selected-event bar is shown only when handles are hidden.
     */
    private fun drawContent(canvas: Canvas, country: Country) {
        drawGridLines(canvas)
        drawHistoryLabels(canvas)
        drawSummary(canvas)
        if (showHandles) drawHandleRange(canvas) else drawSelectedHistory(canvas)
        drawHistory(canvas, country)
        if (showHandles) drawHandles(canvas)
    }

    /**
     * The border is drawn by filling the grid with chartColor and then filling a white rectangle
     * inset by gridStroke on each side, so a gridStroke-wide frame remains.
     */
    private fun drawGridLines(canvas: Canvas) {
        val hoursCount = getHoursCount()
        paint.textSize = textSize
        paint.strokeWidth = gridStroke
        paint.color = chartColor
        paint.strokeWidth = 0f
        canvas.drawRect(leftX, topY, rightX, bottomY, paint)
        paint.color = whiteColor
        paint.strokeWidth = 0f
        canvas.drawRect(
            leftX + gridStroke, topY + gridStroke,
            rightX - gridStroke, bottomY - gridStroke, paint
        )

        // row separators
        paint.color = chartColor
        // Lines are drawn at each row's bottom edge (i starts at 1), so the last one lies on
        // bottomY.
        paint.strokeWidth = hourLineStroke
        (1..historyLabels.size).forEach { i ->
            val y = i * gridHeight / historyLabels.size + topY
            canvas.drawLine(leftX, y, rightX - hourLineStroke, y, paint)
        }

        // The labels list has hoursCount + 1 entries, one per hour boundary, so it lines up with
        // the loop below.
        val hourLabels = if (is24HourFormat) getHourLabels24HoursFormat() else getHourLabels()

        // There are hoursCount + 1 labels for hoursCount columns. The last vertical line is
        // skipped because the border already draws it. For 24 hours this gives 25 labels and 24
        // lines.
        for (i in 0..hoursCount) {
            val x = i * timeSpanWidth / hoursCount + leftX
            val labelWidth = paint.measureText(hourLabels[i])
            paint.color = chartColor
            canvas.drawText(hourLabels[i], x - labelWidth / 2, topY - textSize / 4, paint)
            if (i < hoursCount) {
                paint.color = chartColor
                canvas.drawLine(x, topY, x, bottomY, paint)
            }
        }

        // quarter-hour ticks, the half-hour ones twice as long
        paint.color = chartColor
        // The short tick is 1/16 of the grid height and the long tick 1/8. With four ticks per
        // hour, odd ticks fall at :15 and :45 and even ticks at :30 and on the hour, so hour
        // positions also get a long tick over the hour line.
        val shortTick = gridHeight / 4 * 0.25f
        val longTick = 2 * shortTick
        // All rows except the last two get ticks hanging down from their top edge. With 4 rows
        // this is OFF and SB; with 5 rows it is OFF, SB and D.
        for (row in 0 until historyLabels.size - 2) {
            val y = row * gridHeight / historyLabels.size + topY
            val tickCount = hoursCount * 4
            for (tick in 1 until tickCount) {
                val x = tick * timeSpanWidth / tickCount + leftX
                if (tick % 2 == 1) {
                    canvas.drawLine(x, y, x, y + shortTick, paint)
                } else {
                    canvas.drawLine(x, y, x, y + longTick, paint)
                }
            }
        }
        // The last two rows get ticks rising from their bottom edges: row 0 measures from bottomY,
        // row 1 from one row higher.
        for (row in 0..1) {
            val y = bottomY - row * gridHeight / historyLabels.size
            val tickCount = hoursCount * 4
            for (tick in 1 until tickCount) {
                val x = tick * timeSpanWidth / tickCount + leftX
                paint.color = chartColor
                if (tick % 2 == 1) {
                    canvas.drawLine(x, y, x, y - shortTick, paint)
                } else {
                    canvas.drawLine(x, y, x, y - longTick, paint)
                }
            }
        }
    }

    /**
     * Shades the selected event only when it is a duty status. The shading runs from its start to
     * the earlier of endTime and the event's end, and the Edit button comes with it.
     */
    private fun drawSelectedHistory(canvas: Canvas) {
        val listener = gridViewListener ?: return
        val history = listener.getSelectedHistory() ?: return

        if (!history.isDutyStatus) return

        val primaryStart = history.eventTime
        val primaryEnd = DateTimeUtils.minOf(endTime, history.eventEndTime)

        drawPersonalUseBars(canvas, history, primaryStart, primaryEnd)
    }

    private fun drawHandleRange(canvas: Canvas) {
        // Alpha is set after the colour, because setting the colour would reset it. The result is
        // a faded gray column between the two handles.
        paint.color = grayColor
        paint.alpha = shadeAlpha
        canvas.drawRect(
            timeToX(leftHandleTs), topY, timeToX(
                rightHandleTs
            ), topY + gridHeight, paint
        )
    }

    private fun drawHistoryLabels(canvas: Canvas) {
        paint.textSize = textSize
        paint.strokeWidth = gridStroke
        paint.color = chartTextColor

        val sectionHeight = gridHeight / historyLabels.size

        // Each label's baseline sits at 0.75 of its row, and the label is right-aligned a third of
        // a space-width left of leftX.
        historyLabels.indices.forEach { i ->
            val yMidIndex = i + 0.75f
            val y = (yMidIndex * sectionHeight)

            val labelPadding = paint.measureText(" ")
            val labelWidth = paint.measureText(historyLabels[i])
            val x = leftX - (labelWidth + labelPadding / 3)
            canvas.drawText(historyLabels[i], x, y + topY, paint)
        }
    }

    private fun drawSummary(canvas: Canvas) {
        // Totals are written at the right margin, one per row.
        paint.color = ContextCompat.getColor(context, AppColors.chartTextColor)
        paint.textSize = textSize
        paint.strokeWidth = gridStroke
        paint.typeface = Typeface.create("monospace", Typeface.BOLD)
        val gridLineCount = historyLabels.size
        val sectionHeight = gridHeight / gridLineCount
        // The per-status totals are computed over the whole window from the event list.
        // drivingRuleUtil decides the local no-log flag passed in.
        val summary = DutySummary(historyList, beginTime, endTime, drivingRuleUtil.isLocalNoLogApplicable())
        paint.getTextBounds("00:00", 0, 5, textBounds)
        // Half of the negative top offset. Subtracting it lowers the baseline by half a glyph
        // height, which centres each total in its row.
        val shift = textBounds.top.toFloat() / 2

        // i becomes the row count (5 or 4). The rule line below is then drawn at the bottom of the
        // last row, which is bottomY.
        val i = if (extendedLabels) {
            canvas.drawText(
                " ${TimeFormatter.instance.formatDurationHms(summary.offDutyTime)}",
                rightX,
                topY + 0.5f * sectionHeight - shift,
                paint
            )
            canvas.drawText(
                " ${TimeFormatter.instance.formatDurationHms(summary.sleepTime)}",
                rightX,
                topY + sectionHeight * 1.5f - shift,
                paint
            )
            canvas.drawText(
                " ${TimeFormatter.instance.formatDurationHms(summary.driveTime)}",
                rightX,
                topY + sectionHeight * 2.5f - shift,
                paint
            )
            canvas.drawText(
                " ${TimeFormatter.instance.formatDurationHms(summary.onDutyTime)}",
                rightX,
                topY + sectionHeight * 3.5f - shift,
                paint
            )
            canvas.drawText(
                " ${TimeFormatter.instance.formatDurationHms(summary.waitingAtWellSiteTime)}",
                rightX,
                topY + sectionHeight * 4.5f - shift,
                paint
            )
            5
        } else {
            canvas.drawText(
                " ${TimeFormatter.instance.formatDurationHms(summary.offDutyTime)}",
                rightX,
                topY + 0.5f * sectionHeight - shift,
                paint
            )
            canvas.drawText(
                " ${TimeFormatter.instance.formatDurationHms(summary.sleepTime)}",
                rightX,
                topY + sectionHeight * 1.5f - shift,
                paint
            )
            canvas.drawText(
                " ${TimeFormatter.instance.formatDurationHms(summary.driveTime)}",
                rightX,
                topY + sectionHeight * 2.5f - shift,
                paint
            )
            canvas.drawText(
                " ${TimeFormatter.instance.formatDurationHms(summary.onDutyTime)}",
                rightX,
                topY + sectionHeight * 3.5f - shift,
                paint
            )
            4
        }
        // The rule under the totals runs from 10 px right of the grid to 20 px past the width of
        // "00:00", measured just above.
        canvas.drawLine(
            rightX + 10.0f, i * sectionHeight.toFloat() + topY, rightX + textBounds.right + 20.0f,
            i * sectionHeight.toFloat() + topY, paint
        )
        // The grand total goes below the grid, on the same line as the event numbers.
        canvas.drawText(
            TimeFormatter.instance.formatDurationHms(summary.totalTime),
            rightX + 10.0f,
            bottomY + textSize * 1.5f + textBounds.top.toFloat() / 2,
            paint
        )
    }

    /**
     * Debug-only marker. It draws a yellow line at the given time and the break limit's whole
     * hours in a yellow circle at the top edge; the circle's radius is the text width divided by
     * 1.2.
     */
    private fun drawLimitMarker(canvas: Canvas, time: DateTime, country: Country) {
        if (time < beginTime || time > endTime) return
        paint.color = yellowColor
        paint.strokeWidth = markerLineStroke
        val x = timeToX(time)
        canvas.drawLine(x, topY, x, topY + gridHeight, paint)
        paint.textSize = textSize
        val limit = daily.getDriveLimits(country).breakLimit
        val limitText = limit.standardHours.toString()
        canvas.drawCircle(
            x, topY + textBounds.top / 2,
            paint.measureText(limitText) / 1.2f, paint
        )
        paint.color = Color.BLACK
        canvas.drawText(limitText, x - paint.measureText(limitText) / 2, topY, paint)
    }

    /**
     * Marks the on-duty limit time with a blue line and the limit's hour count. It is the only
     * limit marker drawn outside debug mode; isLimit picks the bold stroke, but the caller here
     * passes false.
     */
    private fun drawLimitLine(canvas: Canvas, time: DateTime, isLimit: Boolean, country: Country) {
        if (time < beginTime || time > endTime) return
        paint.color = blueColor
        paint.strokeWidth = if (isLimit) limitStroke else markerLineStroke
        val x = timeToX(time)
        canvas.drawLine(x, topY, x, topY + gridHeight, paint)
        paint.textSize = textSize
        val limit = daily.getDriveLimits(country)
        val limitText = limit.getOnDutyLimitFor(daily).standardHours.toString()
        canvas.drawCircle(
            x, topY + textBounds.top / 2,
            paint.measureText(limitText) / 1.2f, paint
        )
        paint.color = Color.WHITE
        canvas.drawText(limitText, x - paint.measureText(limitText) / 2, topY, paint)
    }

    /**
     * Drawn after every event line, so the dots sit on top of them.
     */
    private fun drawVbusMarkers(canvas: Canvas) {
        for (point in touchPoints) {
            paint.color = handleColor
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), pointRadius, paint)
        }
    }

    /**
     * Debug-only "B" marker at the break time. It is a full-height cyan line with the letter in a
     * circle above the grid.
     */
    private fun drawBMarker(canvas: Canvas, time: DateTime) {
        if (time < beginTime || time > endTime) return
        paint.color = cyanColor
        paint.strokeWidth = markerLineStroke
        val x = timeToX(time)
        canvas.drawLine(x, topY, x, topY + gridHeight, paint)
        paint.textSize = textSize
        canvas.drawCircle(
            x, topY + textBounds.top / 2,
            paint.measureText("B") / 1.2f, paint
        )
        paint.color = Color.BLACK
        canvas.drawText("B", x - paint.measureText("B") / 2, topY, paint)
    }

    /**
     * Magenta "CC" marker. Its line starts at the middle of the grid and ends three glyph heights
     * below it, where the label circle is drawn.
     */
    private fun drawCcMarker(canvas: Canvas, time: DateTime) {
        if (time < beginTime || time > endTime) return
        paint.color = magentaColor
        paint.strokeWidth = markerLineStroke
        paint.textSize = textSize
        val r = paint.measureText("CC") / 1.2f
        val x = timeToX(time)
        val endY = topY + gridHeight + 3 * textBounds.height()
        canvas.drawLine(x, topY + gridHeight / 2, x, endY, paint)
        canvas.drawCircle(x, endY + textBounds.top / 2, r, paint)
        paint.color = Color.WHITE
        canvas.drawText("CC", x - paint.measureText("CC") / 2, endY, paint)
    }

    /**
     * Yellow "S" marker. It runs from the middle of the grid to the bottom, with the letter in a
     * circle one glyph height below the grid.
     */
    private fun drawSMarker(canvas: Canvas, time: DateTime) {
        if (time < beginTime || time > endTime) return
        paint.color = yellowColor
        paint.textSize = textSize
        paint.strokeWidth = markerLineStroke
        val x = timeToX(time)
        canvas.drawLine(x, topY + gridHeight / 2, x, topY + gridHeight, paint)
        val endY = topY + gridHeight + textBounds.height()
        canvas.drawCircle(x, endY, paint.measureText("S") / 1.2f, paint)
        paint.color = Color.BLACK
        canvas.drawText(
            "S", x - paint.measureText("S") / 2, endY + textBounds.height() / 2,
            paint
        )
    }

    /**
     * Blue "BC" marker, drawn on the lower half of the grid with its label circled at the bottom
     * edge. It keeps whatever stroke width the previous draw left in the paint.
     */
    private fun drawBcMarker(canvas: Canvas, time: DateTime) {
        if (time < beginTime || time > endTime) return
        paint.color = blueColor
        val x = timeToX(time)
        canvas.drawLine(x, topY + gridHeight / 2, x, topY + gridHeight, paint)
        paint.textSize = textSize
        canvas.drawCircle(
            x, topY + gridHeight + textBounds.top.toFloat() / 2,
            paint.measureText("BC") / 1.2f, paint
        )
        paint.color = Color.WHITE
        canvas.drawText("BC", x - paint.measureText("BC") / 2, topY + gridHeight, paint)
    }

    /**
     * Draws the vertical jump between the previous and the current status rows at the moment of
     * change, using the given alpha so faded events get faded connectors.
     */
    private fun drawConnector(
        canvas: Canvas, time: DateTime, lastEventType: EventType,
        curEventType: EventType, gridViewColor: Int, lineStroke: Float, shadeAlpha: Int
    ) {
        paint.strokeWidth = lineStroke
        paint.color = blendColor(shadeAlpha, gridViewColor)
        val x = timeToX(time)
        canvas.drawLine(x, yPosition(lastEventType), x, yPosition(curEventType), paint)
    }

    private fun drawDurationText(
        canvas: Canvas,
        history: IDriverHistory,
        startTime: DateTime,
        endTime: DateTime,
        eventType: EventType
    ) {
        paint.textSize = smallTextSize
        // Formats hours and zero-padded minutes. For example, 1 h 5 min prints as "1:05", and 0 h
        // 45 min as "0:45".
        val durationFormat =
            PeriodFormatterBuilder()
                .printZeroAlways().appendHours()
                .appendSeparator(":")
                .printZeroAlways().minimumPrintedDigits(2).appendMinutes()
                .toFormatter()
        // The duration is clipped to the window first, so an event that began the day before shows
        // only its in-window length.
        var start = startTime
        var end = endTime
        if (start < beginTime) start = beginTime
        if (end > this.endTime) end = this.endTime
        val duration = Duration(start, end)
        val text = durationFormat.print(duration.toPeriod())
        val blockWidth = timeToX(end) - timeToX(start)

        // The text is printed only when it fits inside the block's pixel width and the clipped
        // duration is positive. Short events get no label, so labels never overlap.
        if (paint.measureText(text) < blockWidth && duration.isLongerThan(Duration.ZERO)) {
            val blockCenterX = (timeToX(start) + timeToX(end)) / 2f
            val textStartX = blockCenterX - paint.measureText(text) / 2f
            // textBounds.top is negative, so the text sits a quarter glyph height above the event
            // line.
            val textY = yPosition(eventType) + textBounds.top / 4
            paint.color = primaryDarkColor
            canvas.drawText(text, textStartX, textY, paint)
        }
    }

    /**
     * Writes the event's running number under the grid at its start x. hideHourLabels suppresses
     * it.
     */
    private fun drawIndex(canvas: Canvas, history: IDriverHistory, index: Int) {
        if (hideHourLabels) return

        paint.color = ContextCompat.getColor(context, AppColors.chartTextColor)

        paint.textSize = textSize
        val label = index.toString()
        val shift = paint.measureText(label) / 2f
        val shiftY = textBounds.top.toFloat() / 2f
        val y = bottomY + textSize * 1.5f
        canvas.drawText(label, timeToX(history.eventTime) - shift, y + shiftY, paint)
    }

    /**
     * Splits one event's time range into pixel segments, each with its own stroke width, and
     * sometimes its own colour and dash. Agriculture spans remove parts of the line; if there are
     * none, VBUS spans thicken parts of it. Personal-use and yard-move spans are always added as
     * orange dashed overlays. The part left after the last span is appended as a plain segment.
     */
    private fun getSegments(
        history: IDriverHistory,
        start: DateTime,
        end: DateTime
    ): List<HistorySegment> {
        var startTime = start
        var endTime = end
        val segments = mutableListOf<HistorySegment>()

        // An event that starts at or after the window end becomes a single segment. timeToX clamps
        // both its ends to endTime, so it has zero width.
        if (startTime >= this.endTime) {
            segments.add(HistorySegment(timeToX(startTime), timeToX(endTime), tickStroke))
            return segments
        } else if (history.hasAgricultureSpans) {
            // agriculture exemption spans cut gaps out of the line
            val agRanges = history.agricultureSpans.filter {
                // maxOf keeps the interval's end from being before its start. Joda's Interval
                // throws when the end precedes the start. A span is kept only if it ends before
                // the far-future marker, or if the daily carries the Agricultural exception.
                Interval(startTime, DateTimeUtils.maxOf(startTime, endTime)).overlaps(it)
                        && (it.end < TimeFormatter.instance.farFuture || daily.hosExceptions.contains(HosException.Agricultural))
            }

            agRanges.forEach { range ->
                when {
                    // A span covering the whole event removes the line entirely. Returning an
                    // empty list means nothing is drawn, including any personal-use overlay.
                    range.contains(startTime) && range.contains(endTime) -> return emptyList()
                    range.contains(startTime) -> startTime = range.end
                    range.contains(endTime) -> endTime = range.start
                    else -> {
                        // A span strictly inside the event leaves a plain piece before it and
                        // resumes after it. Example: event 08:00–12:00 with a span 09:00–10:00
                        // gives 08–09 here and, at the end, 10–12.
                        segments.add(HistorySegment(timeToX(startTime), timeToX(range.start), tickStroke))
                        startTime = range.end
                    }
                }
            }
        } else if (!hideVbusConnections && history.vbusConnectionSpans.isNotEmpty()) {
            // vehicle bus connected spans get the thicker stroke
            val vbranges = history.vbusConnectionSpans.filter {
                // Ordering start and end with minOf and maxOf keeps the Interval valid even if the
                // range arrives reversed.
                DateTimeUtils.minOf(startTime, endTime).run {
                    Interval(this, DateTimeUtils.maxOf(endTime, startTime)).overlaps(it)
                }
            }

            vbranges.forEach { range ->
                when {
                    range.contains(startTime) && range.contains(endTime) -> {
                        // Fully inside a connected span, the whole event uses the VBUS stroke.
                        // startTime is set to endTime, so the final remainder segment has zero
                        // width.
                        segments.add(HistorySegment(timeToX(startTime), timeToX(endTime), vbusStroke))
                        startTime = endTime
                    }
                    range.contains(startTime) -> {
                        segments.add(HistorySegment(timeToX(startTime), timeToX(range.end), vbusStroke))
                        startTime = range.end
                    }
                    range.contains(endTime) -> {
                        segments.add(HistorySegment(timeToX(startTime), timeToX(range.start), tickStroke))
                        segments.add(HistorySegment(timeToX(range.start), timeToX(endTime), vbusStroke))
                        startTime = endTime
                    }
                    else -> {
                        // A span inside the event splits it three ways. Example: event 08:00–12:00
                        // with VBUS 09:00–10:00 gives thin 08–09, thick 09–10, and then the final
                        // thin 10–12.
                        segments.add(HistorySegment(timeToX(startTime), timeToX(range.start), tickStroke))
                        segments.add(HistorySegment(timeToX(range.start), timeToX(range.end), vbusStroke))
                        startTime = range.end
                    }
                }
            }
        }

        // Every personal-use span becomes an orange dash (10 on, 5 off) whether or not it overlaps
        // the event. When it does overlap, the plain part before it is emitted and drawing resumes
        // after the span.
        history.personalUseSpans.forEach { range ->
            val segment = HistorySegment(timeToX(range.start), timeToX(range.end), tickStroke)
            segment.setColor(orangeColor)
            segment.setPathEffect(DashPathEffect(floatArrayOf(10.0f, 5.0f), 0f))
            segments.add(segment)
            // Keeps endTime at or after startTime, so the Interval below can be built.
            endTime = DateTimeUtils.maxOf(startTime, endTime)

            if (range.overlaps(Interval(startTime, endTime))) {
                segments.add(HistorySegment(timeToX(startTime), timeToX(range.start), tickStroke))
                startTime = range.end
            }
        }

        // Yard-move spans follow the same steps as personal-use spans, but with a shorter dash (3
        // on, 5 off).
        history.yardMovesSpans.forEach { range ->
            val segment = HistorySegment(timeToX(range.start), timeToX(range.end), tickStroke)
            segment.setColor(orangeColor)
            segment.setPathEffect(DashPathEffect(floatArrayOf(3.0f, 5.0f), 0f))
            segments.add(segment)
            endTime = DateTimeUtils.maxOf(startTime, endTime)

            if (range.overlaps(Interval(startTime, endTime))) {
                segments.add(HistorySegment(timeToX(startTime), timeToX(range.start), tickStroke))
                startTime = range.end
            }
        }
        // The remainder after every span, from the last resume point to the end.
        segments.add(HistorySegment(timeToX(startTime), timeToX(endTime), tickStroke))
        return segments
    }

    /**
     * Draws an event on its status row. It clamps the range to the window, splits it with
     * getSegments, and strokes each piece. A segment's own colour wins over gridViewColor, and
     * shadeAlpha (opaque by default) is applied to whichever colour is used.
     */
    private fun drawSegments(
        history: IDriverHistory,
        canvas: Canvas,
        start: DateTime,
        end: DateTime,
        eventType: EventType,
        gridViewColor: Int,
        shadeAlpha: Int = 255
    ) {
        val startTime: DateTime = if (start < beginTime) beginTime else start
        val endTime: DateTime = if (end > this.endTime) this.endTime else end
        val eventYPosition = yPosition(eventType)
        val segments = getSegments(history, startTime, endTime)

        for (segment in segments) {
            val startX: Float = segment.getStartX()
            val endX: Float = segment.getEndX()
            val gridViewWidth: Float = segment.getStrokeWidth()
            val gridViewColorState = segment.getColor()
            val line = Path()
            line.moveTo(startX, eventYPosition)
            // The control point equals the start point, so the quadratic curve is a straight line
            // along the row.
            line.quadTo(startX, eventYPosition, endX, eventYPosition)
            paint.color = blendColor(
                shadeAlpha, gridViewColorState
                    ?: gridViewColor
            )
            // Each segment brings its own dash pattern. Non-dashed segments carry the default
            // zero-interval effect from HistorySegment.
            paint.pathEffect = segment.getPathEffect()
            paint.strokeWidth = gridViewWidth
            paint.style = Paint.Style.STROKE
            canvas.drawPath(line, paint)
        }
        // The style goes back to FILL because the rectangles, circles and text drawn elsewhere
        // rely on it.
        paint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The debug preference is read again on every draw, so toggling it takes effect at the
        // next redraw.
        debugMode = devicePreferences.isDebugMode
        val country = userPreferenceUtil.country
        // The fifth "WT" row appears when the oil field exception applies or when any active
        // waiting-at-site event is in the window.
        val isWaitingTimeVisible = drivingRuleUtil.isOilFieldCycleException || historyList.any {
            it.eventType == EventType.WaitingAtSite &&
                    it.recordStatus == RecordStatus.Active
        }
        extendedLabels = isWaitingTimeVisible
        // This must happen before drawing, because row count and yPosition both depend on
        // extendedLabels.
        historyLabels = if (extendedLabels) labelsWithWt else labels24
        drawContent(canvas, country)
    }

    private fun drawPersonalUseBars(
        canvas: Canvas,
        history: IDriverHistory,
        start: DateTime,
        end: DateTime
    ) {
        // Gray at alpha 55 is set in that order so the alpha survives. The selected event's
        // segments then become translucent columns over the full grid height.
        paint.color = grayColor
        paint.alpha = shadeAlpha
        val segments = getSegments(history, start, end)
        for (segment in segments) {
            canvas.drawRect(
                segment.getStartX(), topY,
                segment.getEndX(), topY + gridHeight, paint
            )
        }
        if (userPreferenceUtil.isLocationEnabled) {
            // draw an edit button centered over the bar
            val interval = Interval(start, end)
            val duration = interval.toDuration()
            val centerTime = start.plus(duration.millis / 2)
            val c = timeToX(centerTime)
            val w = paint.measureText("Edit") * 1.5f
            paint.color = primaryColor
            editButtonRect =
                RectF(c - w * 0.75f, topY - textSize * 2, c + w * 0.75f, topY)
            canvas.drawRect(editButtonRect, paint)
            paint.color = Color.WHITE
            paint.textSize = textSize * 1.5f
            canvas.drawText("Edit", c - w / 2, topY - textSize / 3, paint)
        }
    }

    /**
     * Walks the window's events in order, keeping the previous duty status so it can draw
     * connectors. Remarks become vertical lines; duty statuses become segment lines with
     * durations, violations and markers. When handles are shown, the parts of events outside the
     * handle range stay opaque and the parts inside are faded.
     */
    private fun drawHistory(canvas: Canvas, country: Country) {
        // The event in effect at beginTime seeds lastEventType, so the first connector starts from
        // the status carried over from before the window.
        val prevHistoryIndex = HistoryUtils.getPrevHistoryIndex(filteredHistory, beginTime)
        val prevHistory = filteredHistory[prevHistoryIndex]
        var lastEventType = ViewLogFragment.adjustEventType(daily, country, prevHistory.eventType)

        touchPoints.clear()

        var historyIndex = 0
        var shadeAlpha = 255
        // The number shown counts every event that is active or has no active version, remarks
        // included. Other records keep the previous number.
        for (history in historyList) {
            if (history.recordStatus == RecordStatus.Active ||
                HistoryUtils.findActiveVersion(userSession.hosAlgorithm, history) == null
            ) {
                historyIndex++
            }

            if (history.eventType == EventType.Remark && history.recordStatus == RecordStatus.Active) {
                val dateTime: DateTime = history.eventTime
                // With no listener, nothing is highlighted. The listener's default check treats
                // only the selected event as highlighted.
                val shouldHighlightBorderCrossing = gridViewListener?.onHistoryCheck(history) ?: false
                drawTimeLine(canvas, dateTime, lastEventType, shouldHighlightBorderCrossing)
                drawIndex(canvas, history, historyIndex)

                // Only VBUS connect and disconnect remarks get a dot. The dot sits at the remark's
                // time on the current status row, and is skipped when VBUS display is turned off.
                if (!hideVbusConnections && (history.note.contains("VBUS Connected") || history.note
                        .contains("VBUS Disconnected"))
                ) {
                    val point =
                        Point(timeToX(history.eventTime).toInt(), yPosition(lastEventType).toInt())
                    touchPoints.add(point)
                }
            } else if (history.isDutyStatus) {
                drawIndex(canvas, history, historyIndex)
                val curEventType = ViewLogFragment.adjustEventType(daily, country, history.eventType)
                // Start and end are truncated to whole minutes before any drawing, so every piece
                // of the event lines up on minute boundaries.
                val startTime = DateTimeUtils.truncateToMinute(history.eventTime)
                val endTime = DateTimeUtils.truncateToMinute(history.eventEndTime)

                drawDurationText(canvas, history, startTime, endTime, curEventType)
                paint.strokeWidth = tickStroke
                // An event that begins inside an agriculture span gets no connector, which matches
                // its line being cut out by getSegments.
                val inAgRange = history.hasAgricultureSpans && history.agricultureSpans.any { it.contains(history.eventTime) }

                if (lastEventType != curEventType && !inAgRange) {
                    val gridViewWidth = if (history.isVbusConnected(history.eventTime)) vbusStroke else tickStroke
                    drawConnector(
                        canvas, history.eventTime, lastEventType, curEventType,
                        primaryDarkColor, gridViewWidth, shadeAlpha
                    )
                }
                // drawLeft means the left handle falls in (start, end]. drawRight means the same
                // for the right handle.
                val drawLeft =
                    startTime < leftHandleTs && leftHandleTs <= endTime
                val drawRight =
                    !(startTime >= rightHandleTs || rightHandleTs > endTime)

                // For the event holding the left handle, the part before the handle is drawn
                // opaque. shadeAlpha then drops so the full event is redrawn faded on top, leaving
                // the opaque part. An event starting before the left handle lies outside the
                // window only when the handle itself is before beginTime, which the else branch
                // handles.
                if (showHandles && drawLeft) {
                    drawSegments(history, canvas, startTime, leftHandleTs, curEventType, primaryDarkColor)
                    shadeAlpha = this.shadeAlpha
                } else if (showHandles && leftHandleTs < beginTime && endTime <= rightHandleTs) {
                    shadeAlpha = this.shadeAlpha
                }
                // Drawn at the current shadeAlpha. Every event between the two handles stays faded
                // until the event holding the right handle resets it.
                drawSegments(history, canvas, startTime, endTime, curEventType, primaryDarkColor, shadeAlpha)
                val violations = history.hosState.violations.toList()

                // Each violation is painted from its start to the next violation's start, or to
                // the event's end for the last one. These lines go over the base line, so the
                // violation colour shows.
                violations.forEachIndexed { index, v ->
                    val next =
                        if (index < violations.size - 1) violations[index + 1].violationStart else history.eventEndTime
                    val color = violationColor(v)
                    drawSegments(history, canvas, v.violationStart, next, curEventType, color, shadeAlpha)
                }

                if (debugMode) history.hosState.breakTime?.let { drawBMarker(canvas, it) }
                if (debugMode) history.hosState.breakLimitTime?.let { drawLimitMarker(canvas, it, country) }
                // The on-duty limit line is drawn for every duty event that has a limit time; the
                // break and B markers need debug mode.
                history.hosState.onDutyLimitTime?.let { drawLimitLine(canvas, it, false, country) }
                paint.strokeWidth = tickStroke

                if (debugMode && HistoryUtils.hasSufficientOffDutyDaily(
                        userSession.hosAlgorithm, history
                    )
                ) {
                    drawCcMarker(canvas, history.eventTime)
                }

                if (debugMode && HistoryUtils.hasSufficientGenericOffDuty(
                        userSession.hosAlgorithm, history
                    )
                ) {
                    drawSMarker(canvas, history.eventTime)
                }

                // BC appears only where S does not, because the generic off-duty check must fail,
                // so the two are never drawn for the same event.
                if (debugMode && !HistoryUtils.hasSufficientGenericOffDuty(
                        userSession.hosAlgorithm, history
                    )
                    && HistoryUtils.hasSufficientOffDutyBreak(userSession.hosAlgorithm, history)
                ) {
                    drawBcMarker(canvas, history.eventTime)
                }

                // The part after the right handle is redrawn opaque, and later events go back to
                // full opacity.
                if (showHandles && drawRight) {
                    drawSegments(history, canvas, rightHandleTs, endTime, curEventType, primaryDarkColor)
                    shadeAlpha = 255
                }
                // Remarks never update this, so a remark's line starts from the last duty status
                // row.
                lastEventType = curEventType
            }
        }
        drawVbusMarkers(canvas)
    }

    /**
     * Both handles are drawn, then the edit line between them if an edit type is set.
     */
    private fun drawHandles(canvas: Canvas) {
        drawHandle(canvas, leftHandleTs, true)
        drawHandle(canvas, rightHandleTs, false)
        drawEditLine(canvas)
    }

    private fun drawHandle(canvas: Canvas, time: DateTime, isLeft: Boolean) {
        // A left handle before the window, or a right handle after it, is not drawn at all.
        if (isLeft && beginTime > time || !isLeft && endTime < time) return
        paint.strokeWidth = tickStroke
        paint.textSize = textSize
        paint.color = primaryColor
        val x = timeToX(time)
        val label = time.toString("HH:mm")
        val rectSize = Rect()
        paint.getTextBounds(label, 0, label.length, rectSize)
        val buttonWidth = rectSize.right * 1.2f
        val notchWidth = handleLength * 0.7f
        // The handle line spans the full view height, crossing the label area and the notch area
        // as well as the grid.
        canvas.drawLine(x, 0f, x, height.toFloat(), paint)
        if (userPreferenceUtil.isAutoLogout && accountPropertyUtil.isDriverEditingEnabled) {
            // draw line handle notch
            val xMult = if (isLeft) -1 else 1
            val handle = Path()
            handle.moveTo(x + paint.strokeWidth / 2, bottomY)
            handle.rLineTo(xMult * notchWidth, handleLength * 0.25f)
            handle.rLineTo(0.0f, handleLength)
            handle.rLineTo(-xMult * notchWidth, 0.0f)
            handle.close()
            canvas.drawPath(handle, paint)
        }
        // The time label box sits above the grid on the outer side of the line. Its width is 1.2 ×
        // the text's right bound, and the text inside uses a fixed 24-hour pattern.
        val left = if (isLeft) x - buttonWidth else x
        val right = if (isLeft) x else x + buttonWidth
        canvas.drawRect(left, 0f, right, topY, paint)
        paint.color = Color.WHITE
        val textLeft =
            if (isLeft) x - rectSize.right * 1.1f else x + rectSize.right * 0.1f
        canvas.drawText(
            label, textLeft, topY / 2 - rectSize.top / 2,
            paint
        )
    }

    /**
     * Draws a line across the handle range on the row of the event type being edited.
     */
    private fun drawEditLine(canvas: Canvas) {
        val eventType = editEventType ?: return
        paint.strokeWidth = tickStroke
        paint.color = primaryDarkColor
        paint.textSize = textSize
        val ltsX = timeToX(leftHandleTs)
        val rtsX = timeToX(rightHandleTs)
        val y = yPosition(eventType)
        canvas.drawLine(ltsX, y, rtsX, y, paint)
    }

    private fun yPosition(type: EventType): Float {
        // Despite its name, sectionHeight is the whole grid height. Each row is 0.2 of it with
        // five rows and 0.25 with four, and the padding of half a row puts the line at the row's
        // centre. Example: gridHeight 100, topY 30, five rows: Driving goes to 30 + 10 + 40 = 80,
        // the middle of the third row (70–90).
        val sectionHeight = gridHeight.toFloat()
        val eventPadding = 0.1f * sectionHeight
        // Off-duty types are tested first. Any type matching none of the branches is drawn at
        // topY.
        return if (extendedLabels) {
            when {
                type.isOffDutyType -> topY + eventPadding + 0.0f * sectionHeight
                type == EventType.Sleeper -> topY + eventPadding + 0.2f * sectionHeight
                type == EventType.Driving -> topY + eventPadding + 0.4f * sectionHeight
                type.isOnDutyType -> topY + eventPadding + 0.6f * sectionHeight
                type == EventType.WaitingAtSite -> topY + eventPadding + 0.8f * sectionHeight
                else -> topY
            }
        } else {
            val eventPaddingZeroLabel = 0.125f * sectionHeight
            when {
                type.isOffDutyType -> topY + eventPaddingZeroLabel + 0.0f * sectionHeight
                type == EventType.Sleeper -> topY + eventPaddingZeroLabel + 0.25f * sectionHeight
                type == EventType.Driving -> topY + eventPaddingZeroLabel + 0.5f * sectionHeight
                type.isOnDutyType -> topY + eventPaddingZeroLabel + 0.75f * sectionHeight
                else -> topY
            }
        }
    }

    /**
     * A remark line drops from the current status row to the bottom of the grid. The highlighted
     * one is thin and gray; the others are thick and black.
     */
    private fun drawTimeLine(canvas: Canvas, time: DateTime, eventType: EventType, highlight: Boolean) {
        val x = timeToX(time)

        if (highlight) {
            paint.strokeWidth = tickStroke
            paint.color = Color.GRAY
            canvas.drawLine(x, yPosition(eventType), x, gridHeight + topY, paint)
        } else {
            paint.color = blackColor
            paint.strokeWidth = handleStroke
            canvas.drawLine(x, yPosition(eventType), x, gridHeight + topY, paint)
        }
    }

    /**
     * The base colour's alpha is replaced rather than mixed; red, green and blue are kept. Alpha
     * 55 gives about 22% opacity.
     */
    private fun blendColor(alpha: Int, baseColor: Int): Int {
        val r = Color.red(baseColor)
        val g = Color.green(baseColor)
        val b = Color.blue(baseColor)
        return Color.argb(alpha, r, g, b)
    }

    /* The clicked or dragged screen X pixel value to DateTime */
    private fun timeAt(screenX: Float): DateTime {
        // This is the inverse of timeToX, and the result is not clamped. Example: 24 hours, leftX
        // 50, width 900: x = 500 gives 450/900 of 24 h, which is 12:00 after beginTime. A tap left
        // of leftX gives a time before beginTime.
        val ms = getHoursCount() * 3600 * 1000 * (screenX - leftX) / timeSpanWidth
        return beginTime.plus(Duration(ms.toLong()))
    }

    /* offset in screen X from a given time */
    private fun timeToX(time: DateTime): Float {
        // Times are clamped to the window, so anything past endTime (for example, after "now" on
        // an open day) lands on endTime's x.
        val tm: DateTime = when {
            time < beginTime -> beginTime
            time > endTime -> endTime
            else -> time
        }
        // The scale is the whole-hour count up to the signed time, not up to endTime. When endTime
        // is earlier, the grid still shows the full day and the right side stays empty. Example:
        // 24 hours and 06:00 after beginTime gives a quarter of timeSpanWidth.
        val millis = getHoursCount() * 3600 * 1000
        return timeSpanWidth * Duration(beginTime, tm).millis / millis + leftX
    }

    /**
     * Makes 12-hour labels for every hour boundary: "M" at midnight, "N" at noon, and otherwise
     * the hour mod 12, so 13 becomes "1". The hour where the next time-zone transition falls is
     * labelled "DST" when the offset there is lower than at beginTime.
     */
    private fun getHourLabels(): List<String> {
        val labels: MutableList<String> = ArrayList()
        val transition = DateTimeZone.getDefault().nextTransition(beginTime.millis)
        val transitionTime = DateTime(transition)

        for (i in 0..getHoursCount()) {
            val currentTime = beginTime.plusHours(i)
            val hourOfDay = currentTime.hourOfDay
            val label = when (hourOfDay) {
                0 -> "M"
                12 -> "N"
                else -> {
                    val offset =
                        DateTimeZone.getDefault().getOffset(beginTime) - DateTimeZone.getDefault()
                            .getOffset(currentTime)
                    if (transitionTime == currentTime && offset > 0) "DST" else "${hourOfDay % 12}"
                }
            }
            labels.add(label)
        }
        return labels
    }

    /**
     * The 24-hour version of the labels: "00" at midnight, the plain hour otherwise, with the same
     * "DST" rule.
     */
    private fun getHourLabels24HoursFormat(): List<String> {
        val labels: MutableList<String> = ArrayList()
        val transition = DateTimeZone.getDefault().nextTransition(beginTime.millis)
        val transitionTime = DateTime(transition)

        for (i in 0..getHoursCount()) {
            val currentTime = beginTime.plusHours(i)
            val hourOfDay = currentTime.hourOfDay
            val label = when (hourOfDay) {
                0 -> "00"
                else -> {
                    val offset =
                        DateTimeZone.getDefault().getOffset(beginTime) - DateTimeZone.getDefault()
                            .getOffset(currentTime)
                    if (transitionTime == currentTime && offset > 0) "DST" else "$hourOfDay"
                }
            }
            labels.add(label)
        }
        return labels
    }

    private fun getHoursCount(): Int {
        // Counts whole hours from beginTime to the daily's signed time; partial hours are dropped.
        // Every time-to-x mapping and every label loop is scaled by this count.
        val hours = Hours.hoursBetween(beginTime, daily.getSignedTime())
        return hours.hours
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The cast requires the Bundle built by onSaveInstanceState. The keys must match that
        // method. Missing handle times fall back to epoch millisecond 0.
        val bundle = state as Bundle
        super.onRestoreInstanceState(bundle.getParcelable("superState"))
        leftHandleTs = DateTime(bundle.getLong("leftHandleTs", 0))
        rightHandleTs = DateTime(bundle.getLong("rightHandleTs", 0))
        this.showHandles = bundle.getBoolean("isShowHandles", false)
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("superState", super.onSaveInstanceState())
        bundle.putLong("leftHandleTs", leftHandleTs.millis)
        bundle.putLong("rightHandleTs", rightHandleTs.millis)
        bundle.putBoolean("isShowHandles", showHandles)
        return bundle
    }

    private fun roundToMinute(time: DateTime): DateTime {
        // Rounds to the nearest multiple of cycleTypeId minutes by adding half a step and then
        // removing the remainder. Example with 15: 10:08 plus 7.5 min is 10:15:30, and minus the
        // 30 s remainder gives 10:15. The remainder comes from epoch milliseconds, and cycleTypeId
        // must be positive or the modulo throws.
        val millisToMinute = userPreferenceUtil.cycleTypeId * 1000 * 60
        val p = time.plusMillis(millisToMinute / 2)
        return p.minusMillis((p.millis % millisToMinute).toInt())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no listener the view is not interactive, and events go to the default handling.
        gridViewListener ?: return super.onTouchEvent(event)
        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (showHandles) {
                    // Stops scrolling parents from taking over the drag. ACTION_UP gives control
                    // back to them.
                    parent.requestDisallowInterceptTouchEvent(true)
                    onDragged(x)
                } else {
                    onTapped(x, y)
                }
            }
            MotionEvent.ACTION_MOVE ->
                if (showHandles) {
                    onDragged(x)
                } else {
                    // Without handles a move also counts as a tap, so the selection follows the
                    // finger across events.
                    onTapped(x, y)
                }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
                this.draggingLeft = false
                this.draggingRight = false
                invalidate()
            }
        }
        // Every event is consumed once a listener is set, so the view keeps receiving the rest of
        // the gesture.
        return true
    }

    private fun onTapped(x: Float, y: Float) {
        val time = timeAt(x)

        // Grid taps only count inside the grid's height and after beginTime. A time before endTime
        // selects the first event whose open range contains it. A time between endTime and the
        // signed time reports a background tap.
        if (topY <= y && y <= topY + gridHeight && beginTime < time) {
            if (time < endTime) {
                val history = historyList.firstOrNull {
                    it.eventTime < time && time < it.eventEndTime
                } ?: return

                gridViewListener?.onHistorySelected(history)
            } else if (time< daily.getSignedTime()) {
                gridViewListener?.onBackgroundTap()
            }
        } else if (editButtonRect.contains(x, y)) {
            val history = gridViewListener?.getSelectedHistory()
            history?.let { gridViewListener?.onEditRequested(it) }
        }
    }

    /**
     * Dragging moves a handle by the time change since the touch that last moved it (dragTime minus
     * initialTime), not to the touch point. The first call of a gesture sets no flag yet, so it
     * only picks a handle and records initialTime. The next move then applies a delta from that
     * point.
     */
    private fun onDragged(lastX: Float) {
        // Handles move only under the same preference checks that show the handle notches.
        if (!userPreferenceUtil.isAutoLogout || !accountPropertyUtil.isDriverEditingEnabled) return
        // This is the pixel distance from the touch to each handle. A handle outside the window
        // gets infinity so it can't be chosen, and if both are outside, the touch is ignored.
        val leftStartBefore =
            if (leftHandleTs < beginTime) Double.POSITIVE_INFINITY else abs(lastX - timeToX(
                leftHandleTs
            )).toDouble()
        val rightStartBefore =
            if (rightHandleTs > endTime) Double.POSITIVE_INFINITY else abs(lastX - timeToX(
                rightHandleTs
            )).toDouble()

        if (leftStartBefore == Double.POSITIVE_INFINITY && rightStartBefore == Double.POSITIVE_INFINITY) return
        val dragTime = timeAt(lastX)
        when {
            draggingLeft -> {
                // Example: initialTime 10:00 and dragTime 10:20 move a 09:00 handle to 09:20,
                // before rounding. When rounding leaves the handle where it was, the return skips
                // updating initialTime. Small moves then add up until they reach a full step.
                val moved = roundToMinute(leftHandleTs.plus(dragTime.millis).minus(initialTime.millis))
                if (moved.isEqual(leftHandleTs)) return
                leftHandleTs = moved
            }
            draggingRight -> {
                val moved = roundToMinute(rightHandleTs.plus(dragTime.millis).minus(initialTime.millis))
                if (moved.isEqual(rightHandleTs)) return
                rightHandleTs = moved
            }
            // When both distances are equal, the side of the touch decides: a touch before the
            // left handle picks the left one, and a touch after the right handle picks the right
            // one.
            leftStartBefore < rightStartBefore || leftStartBefore == rightStartBefore && leftHandleTs > dragTime -> {
                draggingLeft = true
                draggingRight = false
            }
            leftStartBefore > rightStartBefore || leftStartBefore == rightStartBefore && rightHandleTs < dragTime -> {
                draggingRight = true
                draggingLeft = false
            }
        }
        // Handles are kept at least cycleTypeId minutes apart and inside the window. The dragged
        // handle is clamped first, then the other one is pushed. Example with 15 min: left dragged
        // to 11:50 with right at 12:00 pushes right to 12:05. The first call of a gesture also
        // runs these clamps and notifies the listener.
        val minLength = Duration.standardMinutes(userSession.userPreferenceUtil.cycleTypeId.toLong())

        if (draggingLeft) {
            leftHandleTs = DateTimeUtils.maxOf(leftHandleTs, beginTime)
            leftHandleTs = DateTimeUtils.minOf(leftHandleTs, endTime.minus(minLength))
        }
        if (draggingRight) {
            rightHandleTs = DateTimeUtils.minOf(rightHandleTs, endTime)
            rightHandleTs = DateTimeUtils.maxOf(rightHandleTs, beginTime.plus(minLength))
        }
        if (draggingLeft) {
            rightHandleTs = DateTimeUtils.maxOf(rightHandleTs, leftHandleTs.plus(minLength))
        }
        if (draggingRight) {
            leftHandleTs = DateTimeUtils.minOf(leftHandleTs, rightHandleTs.minus(minLength))
        }
        initialTime = dragTime
        gridViewListener?.onHandlesChanged(showHandles, leftHandleTs, rightHandleTs)
        invalidate()
    }

    fun setEditEventType(eventType: EventType?) {
        this.editEventType = eventType
        invalidate()
    }

    /**
     * Both times are stored before the visibility switch, so the redraw it triggers uses the new
     * positions.
     */
    fun setHandles(onOff: Boolean, leftHandleTs: DateTime, rightHandleTs: DateTime) {
        this.leftHandleTs = leftHandleTs
        this.rightHandleTs = rightHandleTs
        setShowHandles(onOff)
    }

    fun setShowHandles(showHandles: Boolean) {
        // A new layout is requested only when visibility changes, because handleLength and bottomY
        // depend on it. A redraw happens every time.
        if (this.showHandles != showHandles) {
            this.showHandles = showHandles
            requestLayout()
        }
        invalidate()
    }

    /**
     * The builder-style switches return this so they can be chained. This class offers no way to
     * turn them back off.
     */
    fun hideVbusConnections(): GridView {
        hideVbusConnections = true

        return this
    }

    /**
     * Must be called before the view is measured, because onMeasure derives every size from this
     * flag.
     */
    fun setScaleToDensity(scaleToDensity: Boolean): GridView {
        this.scaleToDensity = scaleToDensity

        return this
    }

    fun hideHourLabels(): GridView {
        hideHourLabels = true

        return this
    }

    /**
     * Sets up the window for a daily. A certified, unlocked daily ends at the current time; any
     * other ends at its signed time; both are then capped at the signed time. Example: such a
     * daily viewed at 14:00 on its own day ends at 14:00. The full history and the in-window event
     * list are rebuilt here. Nothing is redrawn or re-laid-out by this call.
     */
    fun setDaily(daily: IDriverDaily): GridView {
        this.daily = daily
        this.drivingRuleUtil = HosExceptionChecks(daily, userSession.userPreferenceUtil.country)
        this.beginTime = daily.getSignedDate()
        this.endTime = if (daily.isCertified && !daily.isLocked) DateTime.now() else daily.getSignedTime()
        this.endTime = DateTimeUtils.minOf(endTime, daily.getSignedTime())
        filteredHistory = userSession.hosAlgorithm.getHistory()
        historyList = HistoryUtils.getHistoriesBetween(filteredHistory, beginTime, endTime, useAccountProperty)

        return this
    }

    fun setEndToDailyEnd(): GridView {
        // Extends the window to the signed time. historyList keeps the filtering done by setDaily.
        // Must follow setDaily, since it reads daily.
        endTime = daily.getSignedTime()

        return this
    }

    fun ignoreViolationColors(): GridView {
        ignoreViolationColors = true

        return this
    }

    /**
     * Receives selection, tap, edit and handle-change callbacks. onHistoryCheck defaults to an
     * identity comparison with the selected event; drawHistory uses it to highlight remark lines.
     */
    interface GridViewListener {
        fun onHandlesChanged(showHandles: Boolean, leftHandleTs: DateTime, rightHandleTs: DateTime)
        fun onHistoryCheck(history: IDriverHistory): Boolean {
            return getSelectedHistory() === history
        }
        fun onHistorySelected(history: IDriverHistory)
        fun onBackgroundTap()
        fun onEditRequested(history: IDriverHistory)
        fun getSelectedHistory(): IDriverHistory?
    }

    private fun violationColor(v: IDriverViolation): Int {
        // When violation colours are ignored, violations get the normal line colour and can't be
        // told apart from it.
        if (ignoreViolationColors) return primaryDarkColor

        // Mexico shares the USA colour. The when has no else, so every Country value must be
        // listed for it to compile.
        return when (v.country) {
            Country.USA -> usaViolationColor
            Country.Canada -> canadaViolationColor
            Country.Mexico -> usaViolationColor
        }
    }

    /**
     * Scales the given value the same way as the px extension: by display density, or unchanged
     * when scaling is off.
     */
    private fun toPixels(labelPadding: Float): Float {
        if (!scaleToDensity) return labelPadding
        return labelPadding * resources.displayMetrics.density
    }

    private val Float.px: Float
        get() {
            if (!scaleToDensity) return this
            return this * resources.displayMetrics.density
        }

    /**
     * One drawable piece of an event line: an x range and a stroke width, plus an optional colour
     * that overrides the caller's and a dash effect. Only getSegments creates these; drawSegments
     * and drawPersonalUseBars read them.
     */
    private class HistorySegment(private val startX: Float, private val endX: Float, private val strokeWidth: Float) {
        private var color: Int? = null
        /**
         * Non-dashed segments keep this default built from zero-length intervals, and drawSegments
         * passes it to the paint as given.
         */
        private var pathEffect = DashPathEffect(floatArrayOf(0.0f, 0.0f), 0f)

        fun getEndX(): Float {
            return endX
        }

        fun getColor(): Int? {
            return color
        }

        fun getPathEffect(): DashPathEffect {
            return pathEffect
        }

        fun getStartX(): Float {
            return startX
        }

        fun getStrokeWidth(): Float {
            return strokeWidth
        }

        fun setColor(color: Int?) {
            this.color = color
        }

        fun setPathEffect(pathEffect: DashPathEffect) {
            this.pathEffect = pathEffect
        }
    }
}
