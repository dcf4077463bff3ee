package request

/** The field's value, or null when absent: [RequestParams.getObject] under the name some callers use. */
operator fun RequestParams.get(key: String): Any? = getObject(key)

/** The field as text, or [def] when absent: [RequestParams.outPojoWithDef] under the name some callers use. */
fun RequestParams.getString(key: String, def: String): String = outPojoWithDef(key, def)

/** The field converted to the type of [def], or [def]: [RequestParams.outPojoWithDef] under the name some callers use. */
fun <T> RequestParams.getValue(key: String, def: T): T = outPojoWithDef(key, def)

/** Writes a field: [RequestParams.put] under the name some callers use. */
fun RequestParams.add(key: String, value: Any?): RequestParams = put(key, value)

/** The record count ([RequestParams.getTotal]), as some callers ask for it. */
fun RequestParams.total(): Int = getTotal()

/** Same as [total]. */
fun RequestParams.totalCount(): Int = getTotal()

/** Writes the request's list ([RequestParams.putList]), as some callers name it. */
fun RequestParams.setData(list: List<*>?): RequestParams = putList(list)
