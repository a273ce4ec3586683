package com.alrara.app.ui

private class ItemsIndexedKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Turns the (index, item) key into an index-only key. The index must be inside items.
     */
    override fun invoke(index0: Int): Any = key.invoke(index0, items[index0])
}
