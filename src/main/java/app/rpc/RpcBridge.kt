/*
 * Defines one entry point: invoking a remote method by name with positional arguments.
 */
package app.rpc

interface RpcBridge {
    open fun call(methodName: String, vararg params: Any?)
}
