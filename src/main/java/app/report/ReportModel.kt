package app.report

/**
 * 学情报告与转班记录的数据层。LoadPresenter、DataPresenter 懒创建它；报表数据由 ReportDataEmitter 整理。
 */
class ReportModel
