/*
 * Presenter bound to an ActivationVipRecordView, whose repository is created lazily when model is
 * first read.
 */
package app.consumer

import contract.ActivationVipRecordView
import app.agency.model.ActivationVipRecordRepository
import app.presenter2.BasePresenter

 class LoadPresenter2 : BasePresenter<ActivationVipRecordView>(){
     val model: ActivationVipRecordRepository by lazy { ActivationVipRecordRepository() }
}
