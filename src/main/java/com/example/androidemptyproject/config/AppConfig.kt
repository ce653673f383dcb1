/*
 * Holds compile-time constants for the app's display name, package identifier, contact address,
 * agreement and info page URLs, and the splash countdown length; each const val is inlined
 * wherever it is used.
 */
package com.example.androidemptyproject.config

/**
 * 应用常量
 */
object AppConfig {
    const val APP_NAME = "江枫垂钓手账簿"
    const val PACKAGE_NAME = "com.jiangfeng.tacklebook"
    const val CONTACT_EMAIL = ""

    const val USER_AGREEMENT_URL = "https://apps.vendor.example/agreement/APP_ID/user"
    const val PRIVACY_POLICY_URL = "https://apps.vendor.example/agreement/APP_ID/privacy"
    const val ABOUT_US_URL = "https://apps.vendor.example/about"
    const val BUSINESS_COOPERATION_URL = "https://apps.vendor.example/business"

    /** 开屏倒计时秒数 */
    const val SPLASH_COUNTDOWN_SECONDS = 3
}
