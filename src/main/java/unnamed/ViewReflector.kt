package unnamed

import java.lang.reflect.Field

object ViewReflector {

    fun getFieldValue(clazz: Class<*>, target: Any, name: String): Any? = findField(clazz, name).get(target)

    fun setFieldValue(clazz: Class<*>, target: Any, name: String, value: Any?) {
        findField(clazz, name).set(target, value)
    }

    /**
     * The field declared in clazz or, failing that, in the nearest superclass that declares it.
     */
    private fun findField(clazz: Class<*>, name: String): Field {
        var c: Class<*>? = clazz
        while (c != null) {
            try {
                // getDeclaredField sees private fields but not inherited ones, hence the walk up
                // the superclasses.
                return c.getDeclaredField(name).apply { isAccessible = true }
            } catch (e: NoSuchFieldException) {
                c = c.superclass
            }
        }
        // Reached only when no class up to Object declares the name.
        throw NoSuchFieldException(name)
    }
}
