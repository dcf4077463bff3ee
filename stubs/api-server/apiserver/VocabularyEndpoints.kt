package apiserver

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The vocabulary to be voiced: lexicons and their words. A word's [Word.wordStatus] is 1 while it
 * waits for a recording, 2 once one is saved and 0 when it is published.
 */
class VocabularyStore {

    class Lexicon(val lexiconId: String, val lexiconName: String)

    class Word(
        val wordId: String, val lexiconId: String, val word: String, val paraphrase: String,
        val example: String, val rightAnswer: String,
    ) {
        var wordStatus = 1
        var voicePath = ""
    }

    val lexicons = CopyOnWriteArrayList<Lexicon>()
    val words = CopyOnWriteArrayList<Word>()

    fun lexiconName(id: String) = lexicons.firstOrNull { it.lexiconId == id }?.lexiconName.orEmpty()
}

/**
 * Vocabulary recording (word/...): list and filter words, a word's detail, save its recording
 * (a path given by file/upload). Except for the lexicons, an unknown or expired token gives "0003".
 */
object VocabularyEndpoints {

    fun register(server: ApiServer) {
        val store = server.store
        val bank = store.vocabulary

        fun signedIn(answer: (Map<String, Any?>) -> Reply) = ApiServer.Endpoint { request ->
            if (store.accountOf(request["token"]?.toString()) == null) Reply.fail("0003", "登录已过期，请重新登录") else answer(request)
        }

        fun Map<String, Any?>.text(key: String) = this[key]?.toString().orEmpty()
        fun Map<String, Any?>.int(key: String, default: Int) = this[key]?.toString()?.toDoubleOrNull()?.toInt() ?: default

        fun row(word: VocabularyStore.Word) = mapOf(
            "wordId" to word.wordId, "word" to word.word, "lexiconId" to word.lexiconId,
            "lexiconName" to bank.lexiconName(word.lexiconId), "wordStatus" to word.wordStatus,
        )

        // The catalogue of lexicons is open: the word list's filter asks for it without a token.
        server.register("word/selectLexicons") {
            Reply.ok(bank.lexicons.map { mapOf("lexiconId" to it.lexiconId, "lexiconName" to it.lexiconName) })
        }

        // Filters: "wordStatus", "lexiconId", "word" (part of the word); pages of "pagerows" from "pageno" 1.
        server.register("word/selectPageWords", signedIn { request ->
            val found = bank.words.filter { word ->
                (request["wordStatus"] == null || word.wordStatus == request.int("wordStatus", -1)) &&
                    (request.text("lexiconId").isEmpty() || word.lexiconId == request.text("lexiconId")) &&
                    word.word.contains(request.text("word"))
            }
            val size = request.int("pagerows", 20).coerceAtLeast(1)
            val page = request.int("pageno", 1).coerceAtLeast(1)
            Reply.ok(found.drop((page - 1) * size).take(size).map { row(it) })
        })

        server.register("word/selectWordById", signedIn { request ->
            val word = bank.words.firstOrNull { it.wordId == request.text("wordId") }
            if (word == null) {
                Reply.fail("0001", "单词不存在")
            } else {
                Reply.ok(row(word) + mapOf(
                    "paraphrase" to word.paraphrase, "example" to word.example,
                    "rightAnswer" to word.rightAnswer, "voicePath" to word.voicePath,
                ))
            }
        })

        server.register("word/saveWordVoice", signedIn { request ->
            val word = bank.words.firstOrNull { it.wordId == request.text("wordId") }
            when {
                word == null -> Reply.fail("0001", "单词不存在")
                request.text("voicePath").isEmpty() -> Reply.fail("0001", "请先上传录音")
                else -> {
                    word.voicePath = request.text("voicePath")
                    word.wordStatus = 2
                    Reply.ok(msg = "保存成功")
                }
            }
        })
    }
}
