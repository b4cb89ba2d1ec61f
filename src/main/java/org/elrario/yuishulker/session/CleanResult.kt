package org.elrario.yuishulker.session

/** What `/yuishulker clean` did to the held item. */
enum class CleanResult { NO_SHULKER, CLEANED, ALREADY_CLEAN }
