/*
 * One hook through which a task of any result type is handed to its owner.
 */
package com.elritia.jnds.base

/**
 * 持有任务的页面：绑定的任务交给它，随页面一起取消
 */
interface ICancel {
    fun joinDisposable(disposable: AnyTask<*>)
}
