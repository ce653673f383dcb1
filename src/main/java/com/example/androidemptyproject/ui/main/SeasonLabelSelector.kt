/*
 * A function object that returns a season activity's label, for use as a label selector.
 */
package com.example.androidemptyproject.ui.main

import com.example.androidemptyproject.data.tackle.SeasonActivity

private object SeasonLabelSelector : (SeasonActivity) -> String {
    override fun invoke(season: SeasonActivity): String = season.label
}
