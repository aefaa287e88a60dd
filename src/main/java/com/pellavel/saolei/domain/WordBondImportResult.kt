/*
 * Reports an import as its accepted entries plus the number of duplicate and invalid entries it
 * skipped.
 */
package com.pellavel.saolei.domain

data class WordBondImportResult(
    val entries: List<WordBondWord>,
    val duplicateCount: Int,
    val invalidCount: Int,
) {
    val importedCount: Int
        get() = entries.size
}
