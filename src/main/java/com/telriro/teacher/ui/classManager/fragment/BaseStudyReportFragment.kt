/*
 * Shows one student's study report: a summary of totals, a lexicon type/module selection and three
 * line charts of daily study time, answer count and correct rate. onCreate reads the student and
 * class arguments, and initView restores a cached lexicon list, sets the title and wires the two
 * selection buttons. onPrepare handles each loaded result: it fills the totals, takes the lexicons
 * once and draws each chart through drawLineChart. Each chart wrapper is created on first data and
 * reused, then dropped in onDestroyView. startCalendar and dateFormat are shared by the date-range
 * texts and the x-axis labels, and subclasses supply refreshData.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.listener.StatsCallback
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter as IndexAxisFormatter
import com.github.mikephil.charting.components.XAxis
import app.dialog4.ColorResolver
import com.blankj.utilcode.util.ToastUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.view.customView.MyMarkView
import com.telriro.teacher.view.customView.RTextView
import handler.ModuleClickListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import listener.ClickDispatcher
import logs.LogFolder
import network.JsonUtils
import network.RequestParams
import app.popup.StudyReportPopup
import app.loader.DataPresenter
import com.blankj.utilcode.util.CacheDiskStaticUtils
import util.DateFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet as IChartDataSet
import app.util2.getColorCompat
import app.util2.getValueOrDefault
import app.util2.reLogin
import com.blankj.utilcode.util.LogUtils

/**
 * 学习报告Fragment基类
 * 封装了公共的数据加载、图表绘制和UI更新逻辑
 */
abstract class BaseStudyReportFragment : BaseFragment(), StatsCallback {
    /**
     * DEFAULT_VALUE is used both as the fallback text for missing totals and as the index of the
     * first item in the lexicon and model lists.
     */
    companion object {
        const val DEFAULT_VALUE = 0
    }

    var dataRequest: StudyReportPopup? = null
    var reportRequest: StudyReportPopup? = null

    // 词库相关变量
    var lexiconList: ArrayList<Map<String, Any>>? = null
    /**
     * selectedType is an entry of lexiconList, and selectedModule is the first map of that entry's
     * "models" list; updateTypeAndModuleLabels shows their "name" values on the two buttons.
     */
    var selectedType: Map<String, Any>? = null
    var selectedModule: Map<String, Any>? = null

    // 参数
    var studentId: String? = null
    /**
     * Filled from the fragment arguments in onCreate, with a missing key becoming an empty string.
     */
    var classId: String? = null
    var studentName: String? = null

    // 图表实例
    var studyTimeChart: LogFolder? = null
    /**
     * Each chart wrapper stays null until onPrepare first receives that chart's series and is then
     * reused; onDestroyView resets it so a new view gets a wrapper around its own chart.
     */
    var answerCountChart: LogFolder? = null
    var correctRateChart: LogFolder? = null

    // 延迟初始化的presenter
    @get:JvmName("presenterLazy")
    val presenter: DataPresenter by lazy {
        // Runs once, on the first read of presenter; the getter's JVM name is changed so it does
        // not clash with the explicit getPresenter below.
        DataPresenter()
    }

    /** The report presenter, [presenter]. */
    fun getPresenter(): DataPresenter = presenter

    /** The view with the given id in this fragment's layout, or null before the view exists. */
    open fun findCachedView(id: Int): View? = view?.findViewById(id)

    /** Forgets views a subclass cached for [findCachedView]. */
    override fun clearViewCache() {
    }

    // 日期格式化
    val dateFormat: SimpleDateFormat = DateFormatter.getSafeDateFormat("yyyy-MM-dd")

    // 日历实例
    val startCalendar: Calendar = Calendar.getInstance(Locale.CHINESE).apply {
        // Both calendars start at the current moment; updateDateRangeText displays them, and
        // drawLineChart counts label days from startCalendar.
        time = Date()
    }
    val endCalendar: Calendar = Calendar.getInstance(Locale.CHINESE).apply {
        time = Date()
    }

    /**
     * Subclasses define how the report is reloaded.
     */
    abstract fun refreshData()

    /**
     * Synchronized data maps are ignored here; only onPrepare handles results.
     */
    override fun onSync(dataMap: HashMap<String, List<Any>>) {
    }

    /**
     * 数据准备完成回调
     */
    override fun onPrepare(data: RequestParams) {
        // Returns when the fragment is detached, since the views and resources used below need a
        // context.
        if (context == null) return
        val code = data.getCode()
        // Code "0000" fills the report, "0003" sends the user to log in again, and any other code
        // shows the response message.
        if (code == "0000") {
            // Missing keys fall back to "0" for the two counts and "0.0%" for accuracy.
            view?.findViewById<TextView>(R.id.tv_study_time)?.text = data.getString("studyTime", DEFAULT_VALUE.toString())
            view?.findViewById<TextView>(R.id.tv_answer_count)?.text = data.getString("questionCount", DEFAULT_VALUE.toString())
            view?.findViewById<TextView>(R.id.tv_correct_rate)?.text = data.getString("accuracy", "0.0%")

            //获取词库
            if (lexiconList == null) {
                // Lexicons are only read while lexiconList is still null, so once initView has
                // restored a cached list, the list in this and later responses is not applied.
                val lexicons = data.getValue("lexicons")
                if (lexicons is List<*>) {
                    // The cast assumes the parsed list is an ArrayList of maps.
                    lexiconList = lexicons as ArrayList<Map<String, Any>>
                    if (lexiconList!!.isNotEmpty()) {
                        // The first type and the first of its models become the default selection;
                        // a type without a non-empty "models" list leaves selectedModule
                        // unchanged.
                        val type = lexiconList!![DEFAULT_VALUE]
                        selectedType = type
                        var models = type["models"] as? List<*>
                        if (models != null) {
                            if (models.isNotEmpty()) {
                                selectedModule = models[DEFAULT_VALUE] as Map<String, Any>
                            }
                         }
                        // Saves the list as JSON under the key initView reads, and only when the
                        // list is non-empty.
                        CacheDiskStaticUtils.put("lexicons_cache_key", JsonUtils.toJson(lexiconList))
                    }
                }
                // Runs even if no lexicons came back; with nothing selected, the buttons keep
                // their text.
                updateTypeAndModuleLabels()
            }


            // Each series is drawn only when its key holds a list, so a missing series leaves that
            // chart as it was.
            val studyTimes = data.getValue("studyTimes")
            val questionCounts = data.getValue("questionCounts")
            val accuracys = data.getValue("accuracys")
            if (studyTimes is List<*>){
                if (studyTimeChart == null) {
                    // The wrapper is created once per view around line_chart_study_time and reused
                    // on later results.
                    studyTimeChart = LogFolder(requireView().findViewById(R.id.line_chart_study_time))
                }
                // Passes -1 as the marker background, so the marker keeps its default; the
                // correct-rate chart passes false for the marker display flag.
                drawLineChart(
                    studyTimes, studyTimeChart,
                    true, requireView().findViewById(R.id.line_chart_study_time), "学习时间",
                    2131099988, true, -1
                )
            }
            if (questionCounts is List<*>){
                if (answerCountChart == null) {
                    answerCountChart = LogFolder(requireView().findViewById(R.id.line_chart_answer_count))
                }
                drawLineChart(
                    questionCounts, answerCountChart,
                    true, requireView().findViewById(R.id.line_chart_answer_count), "答题数",
                    2131099703, true, 2131230848
                )
            }

            if (accuracys is List<*>){
                if (correctRateChart == null) {
                    correctRateChart = LogFolder(requireView().findViewById(R.id.line_chart_correct_rate))
                }
                drawLineChart(
                    accuracys, correctRateChart,
                    true, requireView().findViewById(R.id.line_chart_correct_rate), "正确率",
                    2131099959, false, 2131230849
                )
            }
        } else if (code == "0003") {
            context?.let { it.reLogin() }
        } else {
            // Shows the server's message for any code other than success or re-login.
            ToastUtils.showShort(data.getMessage())
        }
    }

    /**
     * 初始化视图
     */
    override fun initView() {
        // 读缓存
        val cachedLexicons = CacheDiskStaticUtils.getString("lexicons_cache_key", "")
        // The empty-string default means there is no cache; lexiconList then stays null until
        // onPrepare fills it.
        if (cachedLexicons.isNotEmpty()) {
            // Restores the selection the same way onPrepare does: the first type and its first
            // model.
            lexiconList = JsonUtils.parseList(cachedLexicons) as ArrayList<Map<String, Any>>
            if (lexiconList!!.isNotEmpty()) {
                val type = lexiconList!![DEFAULT_VALUE]
                selectedType = type
                var models = type["models"] as? List<*>
                if (models != null) {
                    if (models.isNotEmpty()) {
                        selectedModule = models[DEFAULT_VALUE] as Map<String, Any>
                    }
                }
            }
        }

        // 设置学生姓名
        studentName?.let {
            // The title is only replaced for a non-empty name.
            if (it.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_record_title)
                    .text = "以下是关于“${it}”学习记录的详细图表数据，您可以根据筛选条件查看不同的学习记录数据。"
            }
        }

        // 设置点击监听
        view?.findViewById<RTextView>(R.id.rtv_type)?.setOnClickListener(ClickDispatcher(this))
        // Type clicks go to ClickDispatcher and module clicks to ModuleClickListener, each given
        // this fragment as the callback.
        view?.findViewById<RTextView>(R.id.rtv_module)?.setOnClickListener(ModuleClickListener(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an argument bundle, the three fields stay null rather than empty.
        arguments?.let { args ->
            studentId = args.getString("studentId", "")
            classId = args.getString("classId", "")
            studentName = args.getString("studentName", "")
        }
    }

    /**
     * 更新词库选择按钮的文本
     */
    fun updateTypeAndModuleLabels() {
        selectedType?.let {
            // getValueOrDefault reads "name" with an empty fallback; a null selection leaves that
            // button's text unchanged.
            view?.findViewById<RTextView>(R.id.rtv_type)?.setText(getValueOrDefault(it, "name", ""))
        }
        selectedModule?.let {
            view?.findViewById<RTextView>(R.id.rtv_module)?.setText(getValueOrDefault(it, "name", ""))
        }
    }

    /**
     * 更新日期范围显示
     * @param dateRangeText 主日期范围TextView
     */
    fun updateDateRangeText(dateRangeText: TextView?) {
        // 更新主日期范围显示
        dateRangeText?.let {
            // Formats both calendars with dateFormat as "start 至 end".
            it.text = String.format(
                Locale.CHINESE, "%s 至 %s",
                dateFormat.format(startCalendar.time),
                dateFormat.format(endCalendar.time)
            )
        }
        // 更新各图表的起始日期显示
        val startDate=DateFormatter.format(startCalendar.time, "yyyy-MM-dd")
        // The same start date is shown under all three charts, formatted through DateFormatter
        // with the same pattern.
        view?.findViewById<TextView>(R.id.tv_study_time_start)?.text = startDate
        view?.findViewById<TextView>(R.id.tv_chart_answer_start)?.text = startDate
        view?.findViewById<TextView>(R.id.tv_chart_correct_start)?.text = startDate

        // 更新各图表的结束日期显示
        val endData=DateFormatter.format(endCalendar.time, "yyyy-MM-dd")
        // The end dates likewise come from endCalendar for all three charts.
        view?.findViewById<TextView>(R.id.tv_study_time_end)?.text = endData
        view?.findViewById<TextView>(R.id.tv_chart_answer_end)?.text = endData
        view?.findViewById<TextView>(R.id.tv_chart_correct_end)?.text = endData
    }

    /**
     * 绘制折线图
     * @param logs 数据值列表
     * @param folder 图表管理对象
     * @param showLegend 为true时重新配置整个图表，否则只更新已有图表的数据
     * @param chart 图表视图
     * @param label 数据集标签
     * @param color 折线颜色资源
     * @param showMarkView 传给标记视图的显示开关
     * @param backgroundRes 标记视图背景资源，-1表示不设置
     */
    fun drawLineChart(logs: List<*>, folder: LogFolder?, showLegend: Boolean, chart: LineChart, label: String, color: Int, showMarkView: Boolean, backgroundRes: Int) {
        // 准备数据
        val entries = ArrayList<Entry>()
        val labels = ArrayList<String>()

        // 计算当前日期范围
        val currentCalendar = Calendar.getInstance(Locale.CHINESE)
        // The first point is labelled with the start date and each later point one day after the
        // previous, so three values give start, start+1 and start+2 whatever endCalendar holds.
        currentCalendar.time = startCalendar.time


        // The Y maximum starts at 100, so the axis is never shorter than 100 even when every value
        // is smaller.
        var maxValue = 100f

        // Each element becomes a float through toString().toFloat(), so a non-numeric element
        // throws NumberFormatException; the list index becomes the x value.
        logs.forEachIndexed { index, log ->
            val value = log.toString().toFloat()
            entries.add(Entry(index.toFloat(), value))

            // 日期标签，每个点往后顺延一天
            if (index != 0){
                currentCalendar.add(Calendar.DAY_OF_MONTH, 1)
            }
            labels.add(dateFormat.format(currentCalendar.time))

            // 更新最大值
            if (value > maxValue) {
                maxValue = value
            }
        }

        // 最大值不是10的倍数时在上方留出余量
        if (maxValue % 10 != 0f) {
            // For example, a maximum of 123 becomes 10 × 12.3 + 50 = 173, while a maximum of 100
            // or 130 stays unchanged.
            maxValue = 10f * (maxValue / 10f) + 50
        }
        // 更新图表
        if (showLegend){

            // 如果已经有图表实例，先清空数据
            folder?.let {
                (it.data as MutableList<LineDataSet>).clear()
                // Once the wrapper's own list is emptied, the chart's current LineData is also
                // emptied and redrawn blank if it holds any entries.
                val chartData = it.target.data
                if (chartData != null && chartData.getEntryCount() > 0) {
                    chartData.dataSets?.clear()
                    chartData.notifyDataChanged()
                    it.target.invalidate()
                }
            }
            folder?.let {
                // The x axis sits at the bottom with no grid or axis line and shows about 5 black
                // labels rotated 10 degrees.
                val xAxis = it.target.xAxis
                xAxis.isEnabled = true
                xAxis.setDrawGridLines(false)
                xAxis.enableGridDashedLine(10f, 10f, 0f)
                xAxis.setDrawAxisLine(false)
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                xAxis.textColor = Color.BLACK
                xAxis.setAvoidFirstLastClipping(true)
                xAxis.labelRotationAngle = 10f
                xAxis.labelCount = 5
            }
            folder?.let {
                // One resource colour is used for the line, the circles and the fill; filling is
                // turned off further down.
                val baseColor = ColorResolver.getColor(color)
                val fillColor = ColorResolver.getColor(color)
                val dataSet = LineDataSet(entries, label)
                dataSet.enableDashedLine(0f, 0f, 0f)
                // Creating the lists when null ensures the clear-and-add below has a list to work
                // on, leaving a single colour.
                if (dataSet.colors == null) {
                    dataSet.colors = ArrayList()
                }
                dataSet.colors.clear()
                dataSet.colors.add(baseColor)
                if (dataSet.circleColors == null) {
                    dataSet.circleColors = ArrayList()
                }
                dataSet.circleColors.clear()
                dataSet.circleColors.add(baseColor)
                dataSet.lineWidth = 2f
                dataSet.circleRadius = 5f
                dataSet.valueTextSize = 8f
                dataSet.setDrawValues(true)
                dataSet.enableDashedHighlightLine(6f, 6f, 0f)
                dataSet.highlightLineWidth = 2f
                dataSet.fillColor = fillColor
                dataSet.setDrawCircleHole(false)
                dataSet.circleHoleColor = Color.RED
                (it.data as MutableList<LineDataSet>).add(dataSet)
            }
            // Allows dragging and horizontal-only zoom: Y scaling, pinch zoom and double-tap zoom
            // are off.
            folder?.apply {
                target.apply {
                    //禁用或者启用手势。
                    setTouchEnabled(true)
                    //拖动
                    setDragEnabled(true)
                    //缩放
                    setScaleEnabled(true)

                    //取消同缩放
                    setScaleXEnabled(true)
                    setScaleYEnabled(false)

                    //设置是否可以通过手势在两个轴上进行捏放缩放
                    setPinchZoom(false)
                    setDoubleTapToZoomEnabled(false)

                    //是否显示取消最后一个拖拽和图表之间的界限的突出显示。
                    setHighlightPerDragEnabled(true)

                    //松开手指后滑动感
                    setDragDecelerationEnabled(true)
                    setDragDecelerationFrictionCoef(0.99f)
                }
            }

            // 设置图例
            folder?.let {
                val legend = it.target.legend
                legend.isEnabled = false // 禁用图例
            }

            // 设置X轴标签
            folder?.let {
                // Labels are looked up by index, so the point at x = i shows labels[i].
                it.target.xAxis.setValueFormatter(IndexAxisFormatter(labels))
            }

            folder?.let {
                // The axis text colour is applied only when a context exists and the resolved
                // colour is not -1.
                val textColor = context?.let { context -> getColorCompat(context, 2131099699) }
                val axisLeft = it.target.axisLeft
                axisLeft.isEnabled = true
                if (textColor != null && textColor != -1) {
                    axisLeft.textColor = textColor
                }
                // 设置Y轴最大值
                if (maxValue != -1f) {
                    // Fixes the left axis from 0 to the maximum computed above.
                    axisLeft.axisMaximum = maxValue
                }
                axisLeft.axisMinimum = 0f
                axisLeft.setDrawGridLines(true)
                axisLeft.enableGridDashedLine(1f, 2f, 0f)
                axisLeft.setValueFormatter(null)
            }
            folder?.let {
                val axisLeft = it.target.axisLeft
                axisLeft.limitLines.clear()
                axisLeft.enableGridDashedLine(2f, 2f, 0f)
                axisLeft.setDrawLimitLinesBehindData(true)
            }
            folder?.let {
                // Hides the right axis; the limit-line and grid settings after it still apply to
                // that axis object.
                it.target.axisRight.isEnabled = false
            }
            folder?.let {
                val axisRight = it.target.axisRight
                axisRight.limitLines.clear()
                axisRight.enableGridDashedLine(2f, 2f, 0f)
                axisRight.setDrawLimitLinesBehindData(true)
            }

            // 更新数据
            folder?.let {
                // Copies the wrapper's data sets into a new LineData, then limits the visible x
                // range to 6 units so longer series are dragged into view.
                val dataSets = ArrayList<IChartDataSet>()
                for (dataSet in it.data as List<LineDataSet>) {
                    dataSets.add(dataSet)
                }
                it.target.data = LineData(dataSets)
                it.target.setVisibleXRangeMaximum(6f)
            }

            // 创建并设置标记视图
            val context = context
            // A new marker is built for each full draw; backgroundRes is applied to markerCard
            // only when it is not -1.
            val markView = MyMarkView(context)
            markView.showFormatted = showMarkView
            markView.backgroundRes = backgroundRes
            if (backgroundRes != -1){
                markView.findViewById<View>(R.id.markerCard)?.setBackgroundResource(backgroundRes)
            }
            markView.setChartView(chart)
            chart.setMarker(markView)

            folder?.let {
                // Turns off highlighting and fill for every data set, then refreshes through the
                // wrapper.
                for (dataSet in it.target.data.dataSets) {
                    val lineDataSet = dataSet as LineDataSet
                    lineDataSet.isHighlightEnabled = false
                    lineDataSet.setDrawFilled(false)
                }
                it.refreshChart()
            }

            folder?.let { folder ->
                if (folder.target.data != null) {
                    for (dataSet in folder.target.data.dataSets) {
                        (dataSet as LineDataSet).mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                    }
                    folder.refreshChart()
                }
            }

        }else{
            // 更新图表数据
            LogUtils.d("Manager不空")
            // 设置Y轴最大值
            folder?.let {
                // Only the left axis range is updated here; the other axis and gesture settings
                // from an earlier full draw stay as they are.
                val axisLeft = it.target.axisLeft
                if (maxValue != -1f) {
                    axisLeft.axisMaximum = maxValue
                }
                axisLeft.axisMinimum = 0f
            }
            folder?.let {
                // The existing index formatter gets the new labels; if the formatter is of another
                // type, the labels are left as they were.
                if (it.target.xAxis.getValueFormatter() is IndexAxisFormatter) {
                    val formatter = it.target.xAxis.getValueFormatter() as IndexAxisFormatter
                    val values = labels.toTypedArray()
                    formatter.values = values
                    it.refreshChart()
                }
            }

            folder?.let {
                val dataSets = it.data as MutableList<LineDataSet>
                // Puts the chart's first data set into the wrapper's first slot and swaps in the
                // new entries; this needs a previous full draw to have created both.
                dataSets[0] = it.target.data.getDataSetByIndex(0) as LineDataSet
                val dataSet = (it.data as List<LineDataSet>)[0]
                dataSet.values = entries
                dataSet.notifyDataSetChanged()
                // Recomputes the data bounds and notifies the chart before the wrapper refreshes
                // it.
                it.target.data.calcMinMax()
                it.target.notifyDataSetChanged()
                it.refreshChart()
            }
        }
    }

    override fun onDestroyView() {
        // Dropping the wrappers after the view is destroyed makes onPrepare build new ones around
        // the next view's charts.
        super.onDestroyView()
        studyTimeChart = null
        answerCountChart = null
        correctRateChart = null
    }
}
