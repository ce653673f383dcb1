/*
 * A function object that returns a rod action's label, for use as a selector.
 */
package com.example.androidemptyproject.ui.main

import com.example.androidemptyproject.data.tackle.RodAction

private object RodActionLabelSelector : (RodAction) -> String {
    override fun invoke(rod: RodAction): String = rod.label
}
