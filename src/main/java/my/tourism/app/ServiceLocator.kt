/*
 * Lazily creates and caches one instance per class through its no-arg constructor; release removes
 * the cached instance and unsubscribes it when it is a BasePresenter.
 */
package my.tourism.app

import my.tourism.ui.base.BasePresenter

class ServiceLocator {
    private val instances: MutableMap<Class<*>?, Any?> = HashMap()
    private fun <T> createIfAbsent(c: Class<T>): T {
        if (!instances.containsKey(c)) {
            // newInstance needs an accessible no-arg constructor and otherwise throws.
            instances[c] = c.newInstance()!!
        }
        return instances[c] as T
    }

    fun <T : Any?> getInstance(c: Class<T>): T {
        return createIfAbsent(c)
    }

    fun <T> release(c: Class<T>) {
        val instance = instances.remove(c)
        if (instance != null) {
            if (instance is BasePresenter<*>) {
                instance.unsubscribe()
            }
        }
    }

}
