/*
 * Builds the report table model once per subscription, emits it, then completes. For every student
 * map it adds a type-1 row to both leftData and rightData, then one type-2 row per lexicon, so the
 * two lists stay index-aligned. Each right row holds that lexicon's values in the order of keys,
 * with "-" as the default. A student with two lexicons and keys [a, b] yields three rows on each
 * side. With singleLexicon, only the first lexicon of each student is used, and with no students
 * the map carries only titleContent.
 */
package app.report

import app.util2.getListByKey
import app.util2.getListValue
import app.util2.getMapList
import app.util2.getValueOrDefault
import bean.RequestParams
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class ReportDataEmitter(
    private val requestParams: RequestParams,
    private val owner: ReportModel,
    private val singleLexicon: Boolean
) : ObservableOnSubscribe<Any> {
    override fun subscribe(dataEmitter: ObservableEmitter<Any>) {
        val params = HashMap<String, Any?>()
        val studentInfo = getMapList(requestParams)
        params["titleContent"] = getListByKey<ArrayList<String>>(requestParams, "titles")
        val keys = getListByKey<ArrayList<String>>(requestParams, "keys")

        val leftData = arrayListOf<Any>()
        val rightData = arrayListOf<Any>()

        if (studentInfo.isNotEmpty()) {
            // type 1: student row, type 2: lexicon row
            for (item in studentInfo) {
                leftData.add(hashMapOf("studentName" to (item["studentName"]?:""),"studentSex" to (item["studentSex"]?:""),"studentNo" to (item["studentNo"]?:""),"type" to 1))
                rightData.add(hashMapOf("type" to 1))

                val lexicons = getListValue(item, "lexicons")
                for (lexicon in lexicons) {
                    leftData.add(hashMapOf("lexiconName" to (lexicon["lexiconName"]?:""),"lexiconId" to (lexicon["lexiconId"]?:""),"type" to 2))

                    val contents = arrayListOf<Any>()
                    for (key in keys) {
                        contents.add(
                            getValueOrDefault(lexicon, key, "-")
                        )
                    }
                    rightData.add(hashMapOf("contents" to contents,"type" to 2))

                    if (singleLexicon) {
                        break
                    }
                }
            }
            params["leftContent"] = leftData
            params["rightContent"] = rightData
        }
        dataEmitter.onNext(params)
        dataEmitter.onComplete()
    }

}
