package com.velsavio.madsandroidsdk.events.reporter

/**
 * A destination of events, registered in EventRouter by its ReporterType.
 */
interface Reporter
