package pritanor;

/**
 * Сcclass ActionButtonInfo. Класс-контейнер для описания действиий над объектами на холсте
 *
 *
 */
public class ActionButtonInfo {
    /**
     * Текст, который необходимо показать пользователю
     */
    public int text_id;
    /**
     * Иконка, которая будет отображена на полоске
     */
    public int icon_id;
    /**
     * Код действия, которое будет выполнено при нажатии на прикрепленную к ней кнопку
     */
    public int action_id;
    /**
     * Конструктор объекта по умолчанию- копируем данные в поля класса
     */
    public ActionButtonInfo(int text_id_, int icon_id_, int action_id_){
        // Values are stored as given, with no range checks; action_id is expected to be one of the
        // ACT_ constants below.
        text_id = text_id_;
        icon_id = icon_id_;
        action_id = action_id_;
    }

    //элемент управления(текст)
    //удалить объект
    public static final int ACT_TEXT_DELETE = 1402;
    //редактировать объект
    public static final int ACT_TEXT_EDIT = 1401;
    //заблокировать
    public static final int ACT_TEXT_LOCK = 1403;

    //элемент управления (стикер )
    public static final int ACT_STICKER_DELETE = 1502;
    /**
     * Codes are grouped by hundreds per control strip: 11xx canvas, 12xx photo, 14xx text, 15xx
     * sticker, 16xx unlock, 17xx final image, 18xx zoom and rotate. Each code must stay unique
     * across all groups.
     */
    public static final int ACT_STICKER_SET_COLOR = 1501;
    /**
     * Numbering inside a group need not follow declaration order, so a new code must be checked
     * against every existing value in its group.
     */
    public static final int ACT_STICKER_FLIP = 1504;
    public static final int ACT_STICKER_LOCK = 1503;

    //элемент управления(превью фото)
    //переворачивание фото
    public static final int ACT_PHOTO_FLIP = 1201;
    //удаление фото из холста
    public static final int ACT_PHOTO_DELETE = 1204;
    //замена фото
    public static final int ACT_PHOTO_SWAP= 1202;
    //эффекты для фото
    public static final int ACT_PHOTO_EFFECT= 1203;
    //установить Боке
    public static final int ACT_PHOTO_BOKEH = 1206;
    //заблокировать фото от последующего редактирования
    public static final int ACT_PHOTO_LOCK = 1205;

    //элемент управления(холст)
    //добавить текст
    public static final int ACT_CANVAS_ADD_TEXT = 1101;
    //добавить стикер
    public static final int ACT_CANVAS_ADD_STICKER = 1102;
    //сброс параметров холста и очистка
    public static final int ACT_CANVAS_NEW_FRAME = 1104;
    //установить фон
    public static final int ACT_CANVAS_SET_BACKGROUND = 1103;
    //код по умолчанию
    public static final int ACT_NONE = 1100;

    //элемент управления(элемент в режиме покупки)
    //открыть текст для бесплатного редактирования
    public static final int ACT_LOCKED_TEXT_UNLOCK= 1601;
    //открыть стикер для бесплатного редактирования
    public static final int ACT_LOCKED_STICKER_UNLOCK = 1602;
    //открыть фото для бесплатного редактирования
    public static final int ACT_LOCKED_PHOTO_UNLOCK = 1603;

    //элемент управления (отмасштабировать и повернуть объект)
    //отмасштабировать
    public static final int ACT_DRAWABLE_ZOOM = 1801;
    //повернуть
    public static final int ACT_DRAWABLE_ROTATE = 1802;

    //элемент управления(финальная страница с изображением)
    //сохранить
    public static final int ACT_IMAGE_SAVE = 1701;
    //поделиться
    public static final int ACT_IMAGE_SHARE = 1702;
    //опубликовать
    public static final int ACT_IMAGE_PUBLISH = 1703;
    //вернуться на главную страницу
    public static final int ACT_IMAGE_HOME = 1704;
    //оценить приложение
    public static final int ACT_IMAGE_RATE= 1705;
}
