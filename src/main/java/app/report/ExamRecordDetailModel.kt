package app.report

/**
 * 考试记录详情的数据层。PagePresenter 懒创建它；请求经 ApiServiceHolder.service 发出。
 */
class ExamRecordDetailModel
