/*
 * A click action that reports its item to onSelected, then recalculates tackle so the results
 * reflect the new choice.
 */
package com.example.androidemptyproject.ui.main

import android.view.View

private class PopulateChipsClick<T>(
    private val onSelected: (T) -> Unit,
    private val item: T,
    private val fragment: HomeFragment,
    private val root: View,
) : () -> Unit {
    override fun invoke() {
        onSelected(item)
        fragment.recalculateTackle(root)
    }
}
