/*
 * An encyclopedia category from encyclopedia.json; its id is what articles and memo tips refer to.
 */
package com.example.androidemptyproject.encyclopedia

data class Category(val id: String, val name: String)
