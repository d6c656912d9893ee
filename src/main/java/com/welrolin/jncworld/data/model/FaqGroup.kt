/*
 * A named FAQ group holding its question and answer pairs.
 */
package com.welrolin.jncworld.data.model

data class FaqGroup(val name: String, val questions: ArrayList<Question>) {
    data class Question(val question: String, val answer: String)
}
