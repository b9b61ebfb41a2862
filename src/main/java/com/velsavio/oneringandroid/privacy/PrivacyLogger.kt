package com.velsavio.oneringandroid.privacy

import com.velsavio.oneringandroid.logger.base.ALogger

/**
 * The logger of the consent readers.
 */
internal object PrivacyLogger : ALogger()

internal val privacyLogger: ALogger = PrivacyLogger
