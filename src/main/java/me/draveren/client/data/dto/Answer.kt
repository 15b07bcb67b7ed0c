package me.draveren.client.data.dto

import java.io.Serializable

/**
 * The user's answer to the question with questionId: a rating from 1 to 10 (0 while unrated) and
 * an optional comment.
 */
class Answer(val questionId: Int) : Serializable {

    /**
     * Set after construction; only questionId is fixed.
     */
    var rating: Int = 0

    var comment: String? = null
}
