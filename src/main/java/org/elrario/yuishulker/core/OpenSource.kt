package org.elrario.yuishulker.core

/** How a session was opened; each source has its own opening flag. */
enum class OpenSource { HAND, INVENTORY, ENDER_CHEST }
