package com.dorvovik.dorvovik.bolo_new.data.remote.response.chat

/**
 * Where a chat message stands: being sent, stored by the server (Success), or not sent (Failed).
 */
enum class MessageState {
    Sending,
    Success,
    Failed
}
