package apiserver

import java.util.WeakHashMap

/**
 * The question-analysis area: textbooks and their questions, a question's analysis (text, recorded
 * voice, linked grammar) and the grammar library by level and type (the levels come from
 * VocabularyEndpoints' word/selectLexicons). A token the app sends must be valid ("0003" when it is
 * unknown or expired). Saving needs a valid token.
 */
object AnalyzeEndpoints {

    /** The area's data of each server's store. */
    private val stores = WeakHashMap<ApiStore, AnalyzeStore>()

    /** The question, grammar and vocabulary data of [server], for tests to fill and read. */
    fun storeOf(server: ApiServer): AnalyzeStore = synchronized(stores) {
        stores.getOrPut(server.store) { AnalyzeStore() }
    }

    fun register(server: ApiServer) {
        val store = server.store
        val data = storeOf(server)

        /** Runs [answer] unless the request carries a token that is not (or no longer) valid. */
        fun checked(request: Map<String, Any?>, answer: () -> Reply): Reply =
            if (request.containsKey("token") && store.accountOf(request["token"]?.toString()) == null) {
                Reply.fail("0003", "登录已过期，请重新登录")
            } else {
                answer()
            }

        server.register("question/selectBooks") { request ->
            checked(request) {
                val name = request["bookName"]?.toString().orEmpty()
                Reply.ok(page(data.books.filter { name.isEmpty() || it.name.contains(name) }.map { it.toMap() },
                    request["page"], request["pageSize"]))
            }
        }

        server.register("question/selectQuestionsByBookId") { request ->
            checked(request) {
                val bookId = request["bookId"]?.toString()
                Reply.ok(page(data.questions.values.filter { it.bookId == bookId }.map { it.toRow() },
                    request["page"], request["pageSize"]))
            }
        }

        server.register("question/selectQuestionDetail") { request ->
            checked(request) {
                val question = data.questions[request["questionId"]?.toString()]
                if (question == null) {
                    Reply.fail("0001", "题目不存在")
                } else {
                    Reply.ok(data.detailOf(question))
                }
            }
        }

        server.register("question/saveQuestionGrammarAnalysis") { request ->
            if (store.accountOf(request["token"]?.toString()) == null) {
                Reply.fail("0003", "登录已过期，请重新登录")
            } else {
                val items = (request["list"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
                val unknown = items.map { it["questionId"]?.toString() }.firstOrNull { it !in data.questions }
                if (items.isEmpty() || unknown != null) {
                    Reply.fail("0001", "题目不存在")
                } else {
                    items.forEach { item ->
                        val question = data.questions.getValue(item["questionId"].toString())
                        question.analysis = item["analysis"]?.toString().orEmpty()
                        question.analysisPath = item["analysisPath"]?.toString()
                        question.grammarIds = (item["grammarIds"] as? List<*>).orEmpty().map { it.toString() }
                    }
                    Reply.ok(msg = "保存成功")
                }
            }
        }

        server.register("question/selectTypesByLexiconId") { request ->
            checked(request) {
                val lexiconId = request["lexiconId"]?.toString()
                Reply.ok(data.grammarTypes.filter { it.lexiconId == lexiconId }.map { type ->
                    val grammars = data.grammars.filter { it.typeId == type.id }
                    mapOf(
                        "grammarTypeId" to type.id,
                        "typeName" to type.name,
                        "grammarContent" to grammars.joinToString("、") { it.content },
                        "count" to grammars.size,
                    )
                })
            }
        }

        server.register("question/selectGrammars") { request ->
            checked(request) {
                val search = request["grammarContent"]?.toString()
                val lexiconId = request["lexiconId"]?.toString()
                val typeId = request["typeId"]?.toString()
                val found = if (search != null) {
                    data.grammars.filter { it.content.contains(search) }
                } else {
                    data.grammars.filter { it.lexiconId == lexiconId && it.typeId == typeId }
                }
                Reply.ok(found.map { it.toRow() })
            }
        }

        server.register("question/selectGrammarById") { request ->
            checked(request) {
                val grammar = data.grammars.firstOrNull { it.id == request["grammarId"]?.toString() }
                if (grammar == null) {
                    Reply.fail("0001", "语法不存在")
                } else {
                    Reply.ok(grammar.toRow() + mapOf(
                        "follow" to grammar.follow,
                        "explain" to grammar.explain,
                        "example" to grammar.example,
                        "takeCare" to grammar.takeCare,
                        "videoPath" to grammar.videoPath,
                    ))
                }
            }
        }
    }

    /** Rows [page] (from 1) of [rows], [size] to a page; 20 when the request gives no size. */
    private fun page(rows: List<Map<String, Any?>>, page: Any?, size: Any?): List<Map<String, Any?>> {
        val number = (page as? Number)?.toInt()?.coerceAtLeast(1) ?: 1
        val perPage = (size as? Number)?.toInt()?.coerceAtLeast(1) ?: 20
        return rows.drop((number - 1) * perPage).take(perPage)
    }
}

/**
 * The data of [AnalyzeEndpoints]: textbooks and questions, the grammar types of each level (the
 * levels are [VocabularyStore.lexicons]) and grammar points.
 */
class AnalyzeStore {

    class Book(
        val id: String,
        val name: String,
        val createName: String = "",
        val publishingHouse: String = "",
        val coverPath: String = "",
        val realQuestion: Int = 0,
    ) {
        fun toMap(): Map<String, Any?> = mapOf(
            "bookId" to id, "bookName" to name, "createName" to createName,
            "publishingHouse" to publishingHouse, "coverPath" to coverPath, "realQuestion" to realQuestion,
        )
    }

    /**
     * A question; [options] are its answer options (HTML) and [right] the index of the right one.
     * Questions of one listening group share [groupId], with the group's text, picture and audio.
     */
    class Question(
        val id: String,
        val bookId: String,
        val stem: String,
        val options: List<String> = listOf(),
        val right: Int = 0,
        val groupId: String? = null,
        val groupContent: String = "",
        val imagePath: String = "",
        val voicePath: String = "",
    ) {
        /** The saved analysis text, voice address and linked grammar ids. */
        var analysis = ""
        var analysisPath: String? = null
        var grammarIds: List<String> = listOf()

        /** 1 once an analysis has been saved. */
        fun toRow(): Map<String, Any?> =
            mapOf("questionId" to id, "questionName" to stem, "iden" to if (analysis.isEmpty()) 0 else 1)
    }

    class GrammarType(val id: String, val lexiconId: String, val name: String)

    class Grammar(
        val id: String,
        val lexiconId: String,
        val typeId: String,
        val content: String,
        val follow: String = "",
        val explain: String = "",
        val example: String = "",
        val takeCare: String = "",
        val videoPath: String = "",
    ) {
        fun toRow(): Map<String, Any?> =
            mapOf("grammarId" to id, "lexiconId" to lexiconId, "typeId" to typeId, "content" to content)
    }

    val books = mutableListOf<Book>()
    val questions = LinkedHashMap<String, Question>()
    val grammarTypes = mutableListOf<GrammarType>()
    val grammars = mutableListOf<Grammar>()

    fun addQuestion(question: Question) {
        questions[question.id] = question
    }

    /**
     * What the analysis editor loads: the question itself, or for a listening question its group
     * (text, picture, audio) with all the group's questions in "questions".
     */
    fun detailOf(question: Question): Map<String, Any?> {
        val groupId = question.groupId ?: return questionMap(question)
        return mapOf(
            "groupQuestionId" to groupId,
            "groupContent" to question.groupContent,
            "imagePath" to question.imagePath,
            "voicePath" to question.voicePath,
            "questions" to questions.values.filter { it.groupId == groupId }.map { questionMap(it) },
        )
    }

    private fun questionMap(question: Question): Map<String, Any?> = mapOf(
        "questionId" to question.id,
        "question" to question.stem,
        "answers" to question.options.mapIndexed { index, content ->
            mapOf("content" to content, "rightIden" to if (index == question.right) 0 else 1)
        },
        "analysis" to question.analysis,
        "analysisPath" to question.analysisPath,
        "grammars" to question.grammarIds.mapNotNull { id -> grammars.firstOrNull { it.id == id }?.toRow() },
    )
}
