/*
 * Presenter for an AddAgencyView whose AgencyApiService model is created lazily on first use.
 */
package app.consumer

import contract.AddAgencyView
import app.agency.model.AgencyApiService
import app.presenter2.BasePresenter

 class RefreshPresenter : BasePresenter<AddAgencyView>(){

    val model by lazy { AgencyApiService() }
}
