/*
 * Today's quiz question from QuizRepository. Tapping an option marks it right or wrong, shows the
 * right answer and stores the day's answer as a DailyQuizEntity; reopening the screen on the same
 * day shows the stored answer instead of asking again.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.DailyQuizEntity
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.launch
import java.time.LocalDate

class QuizActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        title = getString(R.string.home_quiz_title)
        // The asset is loaded again on each creation; if this load fails and no earlier load
        // succeeded, questionForToday on the next line throws.
        QuizRepository.load(this)
        val question = QuizRepository.questionForToday()
        // An ISO yyyy-MM-dd local date, used as the primary key of the day's DailyQuizEntity.
        val day = LocalDate.now().toString()
        findViewById<TextView>(R.id.prompt).text = question.prompt
        val options = findViewById<LinearLayout>(R.id.options)
        val result = findViewById<TextView>(R.id.result)
        val dao = journalRepository().dailyQuizDao()

        // Disables every option row, colours the right row as safe and, if different, the chosen
        // row as danger; with answerIndex 2 and chosen 0, row 2 turns safe, row 0 turns danger and
        // the result text names options[2].
        fun showAnswer(chosen: Int) {
            for (i in 0 until options.childCount) {
                val row = options.getChildAt(i) as TextView
                row.isEnabled = false
                if (i == question.answerIndex) row.setTextColor(ContextCompat.getColor(this, R.color.status_safe))
                else if (i == chosen) row.setTextColor(ContextCompat.getColor(this, R.color.status_danger))
            }
            val correct = chosen == question.answerIndex
            result.isVisible = true
            result.setTextColor(ContextCompat.getColor(this, if (correct) R.color.status_safe else R.color.status_danger))
            result.text = if (correct) "回答正确！" else "答错了，正确答案：${question.options[question.answerIndex]}"
        }

        question.options.forEachIndexed { index, text ->
            val row = LayoutInflater.from(this).inflate(R.layout.item_quiz_option, options, false) as TextView
            row.text = text
            // The verdict shows at once and the save runs in a coroutine tied to this activity;
            // because the rows are now disabled, further taps do not replace the stored answer.
            row.setOnClickListener {
                showAnswer(index)
                lifecycleScope.launch {
                    dao.save(DailyQuizEntity(day, question.id, index, index == question.answerIndex))
                }
            }
            options.addView(row)
        }
        // Launched after every row is added so showAnswer has rows to lock; a stored row for today
        // whose questionId differs from the current question is ignored, and the question is asked
        // again.
        lifecycleScope.launch {
            val saved = dao.getByDay(day)
            if (saved != null && saved.questionId == question.id) showAnswer(saved.chosenIndex)
        }
    }
}
