package com.mibetro.customerportal.ui.wo;

/**
 * Команды над WO.
 *
 */
public enum WoCommand {

    /**
     * Ids 1 and 9 to 19 are not defined.
     */
    UNKNOWN(0),
    REASSIGN_COMMAND(2),   // Переназначение WO
    REVIEW_REQUEST_COMMAND(3),  // Согласовать/Отклонить запрос на обслуживание
    REVIEW_QUOTE_COMMAND(4),   // Согласовать/Отклонить смету
    REVIEW_ESTIMATE_COMMAND(5), // Согласовать/Отклонить бюджет
    VERIFY_COMMAND(6),     // Проверить выполненную WO
    REVIEW_VENDOR_INVOICE_COMMAND(7), // Проверить инвойс подрядчика
    REVIEW_CUSTOMER_INVOICE_COMMAND(8), // Проверить инвойс заказчика
    DEFER_COMMAND(20),         // Отложить WO
    RELEASE_COMMAND(21),       // Возобновить выполнение WO
    CHANGE_NTE_COMMAND(22),
    ADD_NOTE_COMMAND(23),      // Добавление заметки
    CANCEL_COMMAND(24),        // Отмена рабочего заказа
    ESCALATE_COMMAND(25),
    DE_ESCALATE_COMMAND(26),
    EDIT_PRIORITY_COMMAND(27),
    RESCHEDULE_COMMAND(28),    // Уточнить расписание
    ATTACH_FILE_COMMAND(29),   // Добавление файла
    PRINT_COMMAND(30),         // Распечатка
    SEND_MESSAGE_COMMAND(31),  // Добавление сообщений
    EDIT_CUSTOM_FIELDS_COMMAND(32); // Редактирование доп. полей

    private final int _id;

    private WoCommand(int id) {
        _id = id;
    }

    /**
     * An unlisted id returns UNKNOWN, just as 0 does. Ids must stay unique, since the first match
     * wins.
     */
    public static WoCommand fromInt(int id) {
        for (WoCommand val : values())
            if (val._id == id)
                return val;
        return UNKNOWN;
    }

    /**
     * getId gives back the same number fromInt accepts, so for every listed command
     * fromInt(getId()) returns that command.
     */
    public int getId() {
        return _id;
    }

}
