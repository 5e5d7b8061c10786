/*
 * Work order action types keyed by the numeric ids they carry in data. The ids have gaps such as
 * 2, 8 and 10; fromInt returns Unknown for those and for any other unlisted id, and for 0, which
 * is the id of Unknown itself.
 */
package com.mibetro.customerportal.ui.wo;

/**
 * Типы действий над WO.
 *
 */
public enum WoActionType {

	/**
	 * Не определено
	 */
	Unknown(0),
	/**
	 * WO создано
	 */
	Create(1),
	/**
	 * Забрали рабочий заказ
	 */
	PickUp(3),
	/**
	 * Начата работа
	 */
	Start(4),
	/**
	 * Приостановлено выполнение
	 */
	OnHold(5),
	/**
	 * Завершение заказа
	 */
	Complete(6),
	/**
	 * Отмена рабочего заказа
	 */
	Cancel(7),
	/**
	 * Переоткрытие WO
	 */
	Reopen(9),
	Assign(11),
	Attention(13),
	APInvStatus(15),
	Archived(18),
	Restored(19),
	Stop(20),
	AccessChanged(21),
	/**
	 * Счета сформированы
	 */
	Billed(22),
	DueDateChanged(24),
	Note(25),
	Message(26),
	QuoteRequested(27),
	CostStatus(28),
	BillingRuleChanged(31),
	OwnerChanged(32),
	Signature(33),
	ApprovalStart(34),
	ApprovalEnd(35),
	ApGlAccountChanged(36),
	EstimateRejected(37),
	EstimateApproved(38),
	ItemAddRemove(39),
	WarrantyFlagChanged(40),
	AutoWarranty(41),
	OnSiteByChanged(42),
	AckByChanged(43),
	CustomerChanged(44),
	EstimateSubmitted(45),
	WonWoSend(46),
	WonWoRecall(47),
	WonWoUpdate(48),
	WonPaymentSend(49),
	Verified(50),
	CustomerNteChanged(52),
	PriorityChanged(53),
	SchedStartChanged(54),
	VendorNteChanged(55),
	WonDocAttach(56),
	QuoteSubmitted(57),
	FlagCleared(58),
	QuoteRejected(59),
	QuoteApproved(60),
	ApInvoiceCleared(62),
	ProcedureAddRemove(63),
	MessageReceived(72);

	private final int _typeId;

	private WoActionType(int typeId) {
		_typeId = typeId;
	}

	/**
	 * Linear scan over all constants that returns the first match; for example fromInt(50) gives
	 * Verified and fromInt(2) gives Unknown.
	 */
	public static WoActionType fromInt(int typeId) {
		for (WoActionType val : values())
			if (val._typeId == typeId)
				return val;
		return Unknown;
	}
}
