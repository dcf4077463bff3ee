package request

/** The field's value, or null when absent: [RequestParams.getObject] under the name some callers use. */
operator fun RequestParams.get(key: String): Any? = getObject(key)

/** The field as text, or [def] when absent: [RequestParams.outPojoWithDef] under the name some callers use. */
fun RequestParams.getString(key: String, def: String): String = outPojoWithDef(key, def)
