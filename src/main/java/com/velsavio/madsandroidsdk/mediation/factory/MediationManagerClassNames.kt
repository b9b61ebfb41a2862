/*
 * Builds a mediation's fully qualified manager class name.
 */
package com.velsavio.madsandroidsdk.mediation.factory

import com.velsavio.madsandroidsdk.mediation.Mediation

internal object MediationManagerClassNames {
    fun buildManagerClassName(mediation: Mediation): String {
        // For example, name "Foo" and package "a.b" give "a.b.foo.FooMediationManager".
        return "${mediation.packageName}.${mediation.name.lowercase()}.${mediation.name}MediationManager"
    }
}
