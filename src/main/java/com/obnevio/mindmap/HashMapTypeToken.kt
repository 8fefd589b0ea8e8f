/*
 * Captures the generic HashMap<String, Any?> type so Gson can deserialize JSON objects into it.
 */
package com.obnevio.mindmap

import java.util.HashMap

class HashMapTypeToken : com.google.gson.reflect.TypeToken<HashMap<String, Any?>>()
