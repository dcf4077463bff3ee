package app.question

import app.presenter2.BasePresenter
import app.question.view.FaceToFaceView

/**
 * 面授课的 presenter：ViewUpdateConsumer（kind 10）把结果交给 [FaceToFaceView.showFaceToFace]。
 */
class LazyServiceD : BasePresenter<FaceToFaceView>()
