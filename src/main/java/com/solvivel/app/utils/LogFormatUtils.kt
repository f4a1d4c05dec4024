package com.solvivel.app.utils

private val UNICODE_ESCAPE = Regex("\\\\u([0-9a-fA-F]{4})")

/**
 * Turns every \uXXXX escape into its character.
 */
fun decodeUnicode(text: String): String {
    return UNICODE_ESCAPE.replace(text) { it.groupValues[1].toInt(16).toChar().toString() }
}

/**
 * Indents a JSON text, one member or element a line, leaving string contents as they are.
 */
fun formatJson(json: String): String {
    val out = StringBuilder()
    var indent = 0
    var inString = false
    var escaped = false
    val newLine = { out.append('\n').append("    ".repeat(indent)) }
    for (c in json) {
        if (inString) {
            out.append(c)
            if (escaped) escaped = false
            else if (c == '\\') escaped = true
            else if (c == '"') inString = false
            continue
        }
        when (c) {
            '"' -> { inString = true; out.append(c) }
            '{', '[' -> { out.append(c); indent++; newLine() }
            '}', ']' -> { indent--; newLine(); out.append(c) }
            ',' -> { out.append(c); newLine() }
            ':' -> out.append(": ")
            ' ', '\t', '\n', '\r' -> {}
            else -> out.append(c)
        }
    }
    return out.toString()
}
