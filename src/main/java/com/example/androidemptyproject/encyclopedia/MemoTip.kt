/*
 * A memo tip resolved by MemoTipRepository: the advice text and the encyclopedia category it
 * points the reader to.
 */
package com.example.androidemptyproject.encyclopedia

data class MemoTip(val message: String, val categoryId: String)
