/*
 * A function object that returns a fish species' label, for use as a selector.
 */
package com.example.androidemptyproject.ui.main

import com.example.androidemptyproject.data.tackle.FishSpecies

private object SpeciesLabelSelector : (FishSpecies) -> String {
    override fun invoke(species: FishSpecies): String = species.label
}
