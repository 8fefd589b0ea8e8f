package com.evernote.ui.validation

object NameValidator {

  // Don't allow leading or trailing space, and limit to just 100.
  //
  // This character category check is essentially disallowing:
  // + control characters (Cc)
  // + space (Z), at the start and the end
  // + line separator (Zl)
  // + paragraph separator (Zp)
  private val pattern = Regex("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")

  /**
   * Both the length range and the pattern must pass. The pattern alone accepts 1 to 100
   * characters: one leading, up to 98 middle, one trailing.
   */
  @JvmStatic
  fun isValidTitle(title: CharSequence) = title.length in (1..100) && pattern.matches(title)

  /**
   * Only the length is checked here, so an empty description is valid.
   */
  @JvmStatic
  fun isValidDescription(description: CharSequence) = description.length <= 300
}
