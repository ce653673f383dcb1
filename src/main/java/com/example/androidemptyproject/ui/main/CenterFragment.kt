/*
 * MainActivity's centre tab: the trip journal that LogFragment draws.
 */
package com.example.androidemptyproject.ui.main

typealias CenterFragment = LogFragment
