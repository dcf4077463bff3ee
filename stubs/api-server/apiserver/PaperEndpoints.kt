package apiserver

/**
 * Make an exam paper (orzPaper/...): my papers, the sources and lists of questions, picking
 * questions for a paper, its preview and generation. An unknown or expired token gives "0003".
 */
object PaperEndpoints {

    fun register(server: ApiServer) {
        val store = server.store
        val bank = store.paper

        /** Runs [block] for the account of the request's token, or answers "0003". */
        fun signedIn(request: Map<String, Any?>, block: (ApiStore.Account) -> Reply): Reply {
            val account = store.accountOf(request["token"]?.toString()) ?: return Reply.fail("0003", "登录已过期，请重新登录")
            return block(account)
        }

        /** The caller's paper named by the request's "paperId". */
        fun paperOf(request: Map<String, Any?>, account: ApiStore.Account): PaperStore.Paper? =
            bank.papers.firstOrNull { it.paperId == request["paperId"]?.toString() && it.owner == account.phone }

        fun page(request: Map<String, Any?>, all: List<Map<String, Any?>>): List<Map<String, Any?>> {
            val page = (request["page"]?.toString()?.toDoubleOrNull()?.toInt() ?: 1).coerceAtLeast(1)
            val size = (request["pageSize"]?.toString()?.toDoubleOrNull()?.toInt() ?: 20).coerceAtLeast(1)
            return all.drop((page - 1) * size).take(size)
        }

        fun count(paper: PaperStore.Paper) = paper.itemIds.sumOf { bank.item(it)?.questions?.size ?: 0 }

        server.register("orzPaper/selectPapers") { request ->
            signedIn(request) { account ->
                val mine = bank.papers.filter { it.owner == account.phone }.sortedByDescending { it.createTime }.map {
                    mapOf(
                        "paperId" to it.paperId, "paperName" to it.paperName, "questionCount" to count(it),
                        "createTime" to it.createTime, "editStatis" to if (it.generated) 1 else 0,
                        "filePath" to it.filePath, "fileSuffix" to "doc",
                    )
                }
                Reply.ok(page(request, mine))
            }
        }

        server.register("orzPaper/createPaper") { request ->
            signedIn(request) { account ->
                val name = request["paperName"]?.toString().orEmpty().trim()
                if (name.isEmpty()) {
                    Reply.fail("0001", "请输入试卷名称")
                } else {
                    val paper = PaperStore.Paper(bank.newId(), name, account.phone, System.currentTimeMillis())
                    bank.papers += paper
                    Reply.ok(mapOf("paperId" to paper.paperId), "试卷已创建")
                }
            }
        }

        // The sources of questions: JLPT levels (type 0) and textbooks (type 1).
        server.register("orzPaper/getLevels") { request ->
            signedIn(request) {
                Reply.ok(bank.levels.map { mapOf("id" to it.key, "name" to it.value, "type" to 0) } +
                    bank.books.map { mapOf("id" to it.key, "name" to it.value, "type" to 1) })
            }
        }

        server.register("orzPaper/selectPapersByLevelId") { request ->
            signedIn(request) {
                val type = request["paperType"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
                Reply.ok(bank.exams.filter { it.lexiconId == request["lexiconId"]?.toString() && it.paperType == type }.map { exam ->
                    mapOf(
                        "paperId" to exam.paperId, "paperName" to exam.paperName,
                        "questionCount" to bank.items.filter { exam.paperId in it.examIds }.sumOf { it.questions.size },
                    )
                })
            }
        }

        server.register("orzPaper/selectCourses") { request ->
            signedIn(request) {
                Reply.ok(bank.units.filter { it.bookId == request["bookId"]?.toString() }.map { unit ->
                    mapOf("unitId" to unit.unitId, "unitName" to unit.unitName, "courses" to unit.courses.map { course ->
                        mapOf(
                            "courseId" to course.courseId, "courseName" to course.courseName, "takeCare" to course.takeCare,
                            "questionCount" to bank.items.filter { it.courseId == course.courseId }.sumOf { it.questions.size },
                        )
                    })
                })
            }
        }

        // Questions of a past or mock paper, a level, or a course; "content" searches their text.
        server.register("orzPaper/selectPageQuestion") { request ->
            signedIn(request) {
                val exam = request["paperId"]?.toString()
                val lexicon = request["lexiconId"]?.toString()
                val book = request["bookId"]?.toString()
                val course = request["courseId"]?.toString()
                val text = request["content"]?.toString().orEmpty()
                val found = bank.items.filter { item ->
                    (exam == null || exam in item.examIds) && (lexicon == null || item.lexiconId == lexicon) &&
                        (book == null || item.bookId == book) && (course == null || item.courseId == course) &&
                        (text.isEmpty() || item.name.contains(text) || item.questions.any { it.question.contains(text) })
                }
                Reply.ok(page(request, found.map { bank.row(it) }))
            }
        }

        server.register("orzPaper/selectQuestionDetail") { request ->
            signedIn(request) { account ->
                val item = bank.item(request["questionId"]?.toString())
                if (item == null) {
                    Reply.fail("0001", "题目不存在")
                } else {
                    val selected = if (paperOf(request, account)?.itemIds?.contains(item.id) == true) "0" else "1"
                    Reply.ok(
                        if (item.iden == 0) {
                            bank.questionMap(item.questions[0]) + ("selected" to selected)
                        } else {
                            mapOf(
                                "selected" to selected, "groupQuestionId" to item.id, "content" to item.content,
                                "path" to item.path, "questions" to item.questions.map { bank.questionMap(it) },
                            )
                        }
                    )
                }
            }
        }

        server.register("orzPaper/paperAddQuestion") { request ->
            signedIn(request) { account ->
                val paper = paperOf(request, account)
                val item = bank.item(request["questionId"]?.toString())
                when {
                    paper == null || item == null -> Reply.fail("0001", "试卷或题目不存在")
                    paper.generated -> Reply.fail("0001", "试卷已生成，不能再添加题目")
                    else -> {
                        if (item.id !in paper.itemIds) paper.itemIds += item.id
                        Reply.ok(mapOf("questionCount" to count(paper)), "添加成功")
                    }
                }
            }
        }

        // One question ("questionId") or several ("list" of {"questionId", "questionType"}).
        server.register("orzPaper/paperDelQuestion") { request ->
            signedIn(request) { account ->
                val paper = paperOf(request, account)
                if (paper == null) {
                    Reply.fail("0001", "试卷不存在")
                } else {
                    val ids = (request["list"] as? List<*>)?.mapNotNull { (it as? Map<*, *>)?.get("questionId")?.toString() }
                        ?: listOfNotNull(request["questionId"]?.toString())
                    paper.itemIds.removeAll(ids)
                    Reply.ok(mapOf("questionCount" to count(paper)), "移除成功")
                }
            }
        }

        server.register("orzPaper/selectPaperQuestions") { request ->
            signedIn(request) { account ->
                val paper = paperOf(request, account)
                if (paper == null) Reply.fail("0001", "试卷不存在") else Reply.ok(paper.itemIds.mapNotNull { bank.item(it) }.map { bank.row(it) })
            }
        }

        // The whole paper: single questions, and groups with their stem ("content", "path", "no").
        server.register("orzPaper/selectPaperDetail") { request ->
            signedIn(request) { account ->
                val paper = paperOf(request, account)
                if (paper == null) {
                    Reply.fail("0001", "试卷不存在")
                } else {
                    Reply.ok(paper.itemIds.mapNotNull { bank.item(it) }.map { item ->
                        if (item.iden == 0) {
                            bank.questionMap(item.questions[0])
                        } else {
                            mapOf(
                                "no" to item.id, "content" to item.content, "path" to item.path,
                                "questions" to item.questions.map { bank.questionMap(it) },
                            )
                        }
                    })
                }
            }
        }

        server.register("orzPaper/generatePaper") { request ->
            signedIn(request) { account ->
                val paper = paperOf(request, account)
                when {
                    paper == null -> Reply.fail("0001", "试卷不存在")
                    paper.itemIds.isEmpty() -> Reply.fail("0001", "试卷还没有题目")
                    else -> {
                        // The Word file is an HTML document that Word opens, kept on the file server.
                        val body = paper.itemIds.mapNotNull { bank.item(it) }.joinToString("") { item ->
                            (if (item.content.isEmpty()) "" else "<p>${item.content}</p>") +
                                item.questions.joinToString("") { "<p>${it.question}</p>" }
                        }
                        paper.generated = true
                        paper.filePath = "/files/paper/${paper.paperId}.doc"
                        store.media[paper.filePath] =
                            "<html><body><h1>${paper.paperName}</h1>$body</body></html>".toByteArray(Charsets.UTF_8)
                        Reply.ok(mapOf("paperId" to paper.paperId, "filePath" to paper.filePath), "试卷已生成")
                    }
                }
            }
        }
    }
}
