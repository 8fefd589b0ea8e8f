/*
 * Expands a template by scanning it left to right, copying plain characters and handing each
 * outermost brace block to expand, which either looks up a value or picks a plural form and then
 * formats that form again, so blocks can nest. The plural rule is chosen once per instance and
 * maps a count to a form index. A missing value, a count that is not a whole number, an unclosed
 * brace or a colon block whose key lacks _PLURAL throws IllegalArgumentException.
 */
package com.evernote.android.plurals

/**
 * Fills plural-aware templates for one language. `{NAME}` is replaced by the value of NAME;
 * `{NAME_PLURAL:form0|form1|...}` picks the form that the language's plural rule gives for the
 * value of NAME (a number), and the picked form may hold placeholders itself.
 */
class PlurrImpl(language: String) {

    /**
     * Language codes not listed in ruleFor fall to the one-versus-other rule.
     */
    private val rule: (Long) -> Int = ruleFor(language)

    fun format(template: String, params: Map<String, String>): String {
        val out = StringBuilder()
        var i = 0
        while (i < template.length) {
            val c = template[i]
            if (c != '{') {
                out.append(c)
                i++
                continue
            }
            // The scan jumps past the whole block, nested braces included; with N=3, "{N} items"
            // becomes "3 items".
            val end = closingBrace(template, i)
            out.append(expand(template.substring(i + 1, end), params))
            i = end + 1
        }
        return out.toString()
    }

    /** The args are name, value pairs in order. */
    fun format(template: String, args: Array<out String>): String {
        require(args.size % 2 == 0) { "args must be name, value pairs" }
        val params = LinkedHashMap<String, String>()
        // A later pair with the same name overwrites an earlier one.
        for (k in args.indices step 2) params[args[k]] = args[k + 1]
        return format(template, params)
    }

    private fun expand(block: String, params: Map<String, String>): String {
        // The first colon splits the key from the forms, so a colon inside a form stays part of
        // that form.
        val colon = block.indexOf(':')
        if (colon < 0) {
            return params[block] ?: throw IllegalArgumentException("No value for {$block}")
        }
        val key = block.substring(0, colon)
        require(key.endsWith("_PLURAL")) { "Bad block {$block}" }
        val name = key.removeSuffix("_PLURAL")
        val value = params[name] ?: throw IllegalArgumentException("No value for $name")
        // "1.5" or "" fail here, since only whole Long values are accepted.
        val number = value.toLongOrNull() ?: throw IllegalArgumentException("$name is not a number: $value")
        val forms = splitForms(block.substring(colon + 1))
        // Negative counts use their absolute value, and an index past the last form falls back to
        // that form. In Russian, 21 gives 0, 22 gives 1 and 12 gives 2.
        val form = forms[rule(Math.abs(number)).coerceAtMost(forms.size - 1)]
        // Formatting the chosen form again fills its own placeholders, such as "{N} files".
        return format(form, params)
    }

    private fun closingBrace(template: String, start: Int): Int {
        var depth = 0
        for (j in start until template.length) {
            // Depth reaches 1 at the opening brace itself, so the '}' that brings it back to 0 is
            // the match.
            when (template[j]) {
                '{' -> depth++
                '}' -> if (--depth == 0) return j
            }
        }
        throw IllegalArgumentException("Unclosed { in $template")
    }

    /** Splits on the '|' that are not inside nested braces. */
    private fun splitForms(text: String): List<String> {
        val forms = mutableListOf<String>()
        var depth = 0
        var from = 0
        // "one|{B_PLURAL:x|y}" splits into "one" and "{B_PLURAL:x|y}", because the inner '|' is at
        // depth 1.
        text.forEachIndexed { j, ch ->
            when (ch) {
                '{' -> depth++
                '}' -> depth--
                '|' -> if (depth == 0) {
                    forms += text.substring(from, j)
                    from = j + 1
                }
            }
        }
        // The text after the last top-level '|' is the final form, so text with no '|' yields one
        // form.
        forms += text.substring(from)
        return forms
    }

    private companion object {
        /**
         * In Polish, 1 gives 0, 22 gives 1, and 5 and 12 give 2. In Czech, 2 to 4 give 1.
         */
        fun ruleFor(language: String): (Long) -> Int = when (language) {
            "ja", "ko", "zh", "th", "vi", "id", "ms", "tr" -> { _ -> 0 }
            "fr", "pt" -> { n -> if (n <= 1) 0 else 1 }
            "ru", "uk", "be", "sr", "hr", "bs" -> { n ->
                when {
                    n % 10 == 1L && n % 100 != 11L -> 0
                    n % 10 in 2..4 && n % 100 !in 12..14 -> 1
                    else -> 2
                }
            }
            "pl" -> { n ->
                when {
                    n == 1L -> 0
                    n % 10 in 2..4 && n % 100 !in 12..14 -> 1
                    else -> 2
                }
            }
            "cs", "sk" -> { n -> if (n == 1L) 0 else if (n in 2..4) 1 else 2 }
            else -> { n -> if (n == 1L) 0 else 1 }
        }
    }
}
