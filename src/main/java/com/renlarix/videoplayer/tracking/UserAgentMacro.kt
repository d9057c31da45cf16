package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent

/**
 * Macro that yields the URI-encoded player user agent; the error is ignored.
 */
internal object UserAgentMacro : (VastError) -> String? {
    /**
     * Narrows the declared String? result, so this macro never yields null.
     */
    override fun invoke(error: VastError): String {
        return "RenlaRixVASTPlayer/Android_1.5.1".encodeUriComponent()
    }
}
