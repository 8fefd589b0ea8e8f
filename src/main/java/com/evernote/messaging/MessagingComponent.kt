package com.evernote.messaging

/**
 * The app component's side that serves the messaging screens; AppComponent is one.
 */
interface MessagingComponent
