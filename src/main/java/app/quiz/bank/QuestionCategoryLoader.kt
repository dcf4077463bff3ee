/*
 * Emits, once per subscription, a single list of three category maps, one for each title, and then
 * completes. Each map carries an id from "1" to "3", an icon resource number, an empty smallTitle
 * and a hex colour.
 */
package app.quiz.bank

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Builds the three fixed question bank entries and emits them once
object QuestionCategoryLoader : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val list = ArrayList<HashMap<String, Any>>()
        val titles = listOf("闯关题库", "历年真题", "模拟题库")
        for (i in titles.indices) {
            val map = HashMap<String, Any>()
            map["title"] = titles[i]
            // The index picks the fields, so ids stay in step with titles: index 1 gets id "2".
            when (i) {
                0 -> {
                    map["id"] = "1"
                    map["icon"] = 2131558451
                    map["smallTitle"] = ""
                    map["color"] = "#FFB22F"
                }
                1 -> {
                    map["id"] = "2"
                    map["icon"] = 2131558448
                    map["smallTitle"] = ""
                    map["color"] = "#FF2F90"
                }
                2 -> {
                    map["id"] = "3"
                    map["icon"] = 2131558446
                    map["smallTitle"] = ""
                    map["color"] = "#00ABFF"
                }
            }
            list.add(map)
        }
        val createEmitter = emitter
        // The whole list goes out as one onNext item typed Any, so a subscriber has to cast it
        // back to a list of maps.
        createEmitter.onNext(list)
        createEmitter.onComplete()
    }
}
