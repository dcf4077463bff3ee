package apiserver

import java.util.concurrent.atomic.AtomicInteger

/**
 * Make an exam paper: the question bank (JLPT levels with their past and mock papers, textbooks
 * with units and courses, questions and question groups) and the teachers' own papers.
 * The bank starts with a small catalogue; tests may add to it.
 */
class PaperStore {

    /** A question: its HTML text and answer options ("content", "rightIden" 0 = the right one). */
    class Question(
        val questionId: String,
        val question: String,
        val answers: List<Map<String, Any?>>,
    )

    /**
     * A row of the bank: a single question (iden 0) or a group of questions with a shared stem
     * (iden 1). [lexiconId], [bookId]/[courseId] and [examIds] say where it is listed.
     */
    class Item(
        val id: String,
        val name: String,
        val questions: List<Question>,
        val content: String = "",
        val path: String = "",
        val lexiconId: String? = null,
        val bookId: String? = null,
        val courseId: String? = null,
        val examIds: List<String> = listOf(),
    ) {
        val iden get() = if (content.isEmpty() && path.isEmpty() && questions.size == 1) 0 else 1
    }

    /** A past (type 0) or mock (type 1) paper of a level. */
    class Exam(val paperId: String, val paperName: String, val lexiconId: String, val paperType: Int)

    /** A course of a textbook unit. */
    class Course(val courseId: String, val courseName: String, val takeCare: String)

    class Unit(val unitId: Int, val unitName: String, val bookId: String, val courses: List<Course>)

    /** A teacher's paper: the rows picked for it, in order; [generated] once the Word file exists. */
    class Paper(val paperId: String, var paperName: String, val owner: String, val createTime: Long) {
        val itemIds = mutableListOf<String>()
        var generated = false
        var filePath = ""
    }

    /** JLPT levels and textbooks, the sources a paper's questions come from: id to name. */
    val levels = linkedMapOf("1" to "N1", "2" to "N2", "5" to "高考日语")
    val books = linkedMapOf("1" to "初级上册", "2" to "初级下册")
    val exams = mutableListOf<Exam>()
    val units = mutableListOf<Unit>()
    val items = mutableListOf<Item>()
    val papers = mutableListOf<Paper>()
    private val ids = AtomicInteger(1000)

    fun newId(): String = ids.incrementAndGet().toString()

    init {
        exams += Exam("e1", "2019年12月N1真题", "1", 0)
        exams += Exam("e2", "N1模拟卷一", "1", 1)
        units += Unit(1, "第一单元", "1", listOf(Course("c1", "第1课 李さんは中国人です", "名词句"), Course("c2", "第2课 これは本です", "指示词")))
        units += Unit(2, "第二单元", "1", listOf(Course("c3", "第3课 ここはデパートです", "场所")))
        fun q(id: String, text: String) = Question(
            id, text,
            listOf(mapOf("content" to "A", "rightIden" to 0), mapOf("content" to "B", "rightIden" to 1))
        )
        items += Item("q1", "私は学生です。", listOf(q("q1", "私は学生です。")), lexiconId = "1", examIds = listOf("e1"))
        items += Item("q2", "これは本です。", listOf(q("q2", "これは本です。")), bookId = "1", courseId = "c2")
        items += Item("q3", "李さんは中国人です。", listOf(q("q3", "李さんは中国人です。")), lexiconId = "1", bookId = "1", courseId = "c1", examIds = listOf("e2"))
        items += Item(
            "g1", "次の文章を読んで質問に答えなさい。", listOf(q("g1-1", "問1"), q("g1-2", "問2")),
            content = "次の文章を読んで質問に答えなさい。", lexiconId = "1", examIds = listOf("e1")
        )
    }

    fun item(id: String?): Item? = items.firstOrNull { it.id == id }

    /** The list row of a bank item. */
    fun row(item: Item): Map<String, Any?> = mapOf("questionId" to item.id, "questionName" to item.name, "iden" to item.iden)

    fun questionMap(question: Question): Map<String, Any?> =
        mapOf("questionId" to question.questionId, "question" to question.question, "answers" to question.answers)
}
