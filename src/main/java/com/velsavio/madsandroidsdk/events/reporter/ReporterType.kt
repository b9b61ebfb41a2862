/*
 * DataDogEvent is the only entry, and each entry keys one Reporter in EventRouter.
 */
package com.velsavio.madsandroidsdk.events.reporter

enum class ReporterType {
    DataDogEvent,
}
