package serialization

import com.google.gson.FieldNamingStrategy
import java.lang.reflect.Field

/**
 * The JSON key a response bean's field is read from and written to. It lands on the backing field
 * (FIELD target), where NAMING reads it: a Gson built with setFieldNamingStrategy(FieldName.NAMING)
 * maps the field to that key, and a field without it keeps its own name.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldName(val name: String) {
    companion object {
        @JvmField
        val NAMING = FieldNamingStrategy { field: Field -> keyOf(field) }
    }
}

/** Read outside the annotation class: inside it, Kotlin compiles `name` as a field that does not exist. */
private fun keyOf(field: Field): String = field.getAnnotation(FieldName::class.java)?.name ?: field.name
