/*
 * Loads the daily quiz questions from the bundled quiz_questions.json asset into a process-wide
 * singleton and picks the question of the day. `load` should run before `questionForToday`; until
 * a load succeeds there are no questions and `questionForToday` throws.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import org.json.JSONObject
import java.time.LocalDate

object QuizRepository {
    private var questions: List<QuizQuestion> = emptyList()

    /** answerIndex is the position of the right one in options. */
    data class QuizQuestion(
        val id: String,
        val prompt: String,
        val options: List<String>,
        val answerIndex: Int,
    )

    /**
     * Any `Throwable`, such as a missing asset, malformed JSON or an absent key, makes this return
     * false and keeps the previous questions.
     */
    fun load(context: Context): Boolean {
        return try {
            val json = JSONObject(
                context.assets.open("quiz_questions.json")
                    .bufferedReader().use { it.readText() }
            )
            val array = json.getJSONArray("questions")
            questions = (0 until array.length()).map { array.getJSONObject(it) }.map {
                val options = it.getJSONArray("options")
                QuizQuestion(
                    id = it.getString("id"),
                    prompt = it.getString("prompt"),
                    options = (0 until options.length()).map(options::getString),
                    answerIndex = it.getInt("answer"),
                )
            }
            true
        } catch (_: Throwable) {
            false
        }
    }

    /** 按日期轮换，同一天总是同一题 / The same question all day, rotating by date. */
    fun questionForToday(): QuizQuestion {
        check(questions.isNotEmpty()) { "quiz not loaded" }
        return questions[Math.floorMod(LocalDate.now().toEpochDay(), questions.size.toLong()).toInt()]
    }
}
