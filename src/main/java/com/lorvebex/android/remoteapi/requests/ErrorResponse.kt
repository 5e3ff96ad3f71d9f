/*
 * Response subtype that reuses the result text of SubmitToAnotherResponse.
 */
package com.lorvebex.android.remoteapi.requests

class ErrorResponse(
    result: String
) : SubmitToAnotherResponse(
    result = result
) {
}
