package com.dorvovik.dorvovik.bolo_new.data.remote.response.chat

/**
 * What a chat message carries: plain text (content), an image or a GIF (url), or a gift (gift).
 */
enum class MessageType {
    Text,
    Image,
    Gif,
    Gift
}
