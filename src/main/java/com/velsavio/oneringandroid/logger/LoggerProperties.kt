/*
 * Loads a properties file from the classpath, treating absence, emptiness or read errors alike.
 */
package com.velsavio.oneringandroid.logger

import java.util.Properties

class LoggerProperties {

    fun readInputProperties(classLoader: ClassLoader, fileName: String): Properties? {
        return try {
            // A missing resource gives a null stream, so load throws and the catch returns null.
            // An empty file is also null via takeIf. The stream is closed by use.
            classLoader.getResourceAsStream(fileName).use {
                Properties().apply {
                    load(it)
                }.takeIf { it.isNotEmpty() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
