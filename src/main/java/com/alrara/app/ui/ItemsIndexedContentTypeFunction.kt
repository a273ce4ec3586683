package com.alrara.app.ui

private class ItemsIndexedContentTypeFunction(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index0: Int): Any? {
        // The lookup still throws on an out-of-range index. Every row reports a null content type.
        items[index0]
        return null
    }
}
