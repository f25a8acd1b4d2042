package ru.garvara.calendar.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Set;

import ru.garvara.calendar.billing.entities.ProductInfo;
import ru.garvara.calendar.utils.CreationCause;

/**
 * <p>Интерфейс для управления продуктами покупок.
 */
public interface IProductManager {

    /**
     * <p>Функция для предзагрузки ресурсов, если они нужны.
     * Требуется подготовленность для функционала восстановления покупок.
     * Можно вызывать несколько раз, если ресурсы подготовлены.
     */
    void prepareIfNeeded();

    /**
     * Проверка, куплен ли продукт пользователем.
     *
     * @return возвращает true, если продукт куплен, иначе false.
     */
    boolean isProductBought(String productId);

    /**
     * <p>Функция возврата времени покупки продукта.
     * В результате должно возвращаться точное время покупки либо null,
     * если пользователь не купил товар.
     *
     * @param productId уникальное наименование продукта.
     * @return время покупки продукта в мс, либо null, если продукт не был куплен.
     */
    Long getProductPurchaseTime(String productId);

    /**
     * <p>Функция запроса на покупку.
     * Требуется prepareIfNeeded.
     * <p>Результат покупки приходит в onProcessTransaction.
     *
     * @param activity    активити, в рамках которого происходит процедура покупки продукта.
     * @param requestCode код запроса для onActivityResult для дальнейшей передачи в onProcessTransaction.
     * @param productId   уникальное наименование продукта.
     * @param productType тип продукта.
     * @param cause       источник события покупки для аналитики.
     */
    void requestProductPurchase(final Activity activity, final int requestCode, final String productId,
                                String productType, CreationCause cause);

    /**
     * <p>Функция обработки транзакции. Желательно вызывать в onActivityResult для показа результата покупки.
     * <p>В результате нотифицируем слушателей о совершенной покупке.
     *
     * @param resultCode результат покупки.
     * @param data       полученные данные.
     */
    void onProcessTransaction(int resultCode, Intent data);

    /**
     * <p>Функция возврата информации о продуктах.
     * Требуется prepareIfNeeded.
     *
     * @param productIds идентификаторы продуктов.
     * @return информация о продуктах.
     */
    List<ProductInfo> retrieveProductInfos(List<String> productIds);

    /**
     * <p>Функция мягкого проталкивания обновления данных о покупках в кеш с нотификацией в UI-потоке.
     * <p>Работает за счет обращения по синхронному сетевому запросу.
     * <p>Требуется prepareIfNeeded.
     */
    void restore();

    /**
     * <p>Функция мягкого проталкивания обновления данных о покупках в кеш с нотификацией в UI-потоке.
     * <p>Работает за счет обращения по асинхронному сетевому запросу.
     * <p>Требуется prepareIfNeeded.
     */
    void restoreAsync();

    /**
     * <p>Функция консума продукта с оглядкой на существование продукта в кеше.
     * <p>Работает за счет обращения по синхронному сетевому запросу.
     * <p>Требуется prepareIfNeeded.
     *
     * @param productId идентификатор продукта.
     */
    void consumePurchase(String productId);

    /**
     * <p>Функция консума продукта с оглядкой на существование продукта в кеше.
     * <p>Работает за счет обращения по асинхронному сетевому запросу.
     * <p>Требуется prepareIfNeeded.
     *
     * @param productId идентификатор продукта.
     */
    void consumePurchaseAsync(String productId);

    /**
     * <p>Регистрация слушателя состояния продуктов.
     *
     * @param listener регистрируемый слушатель.
     */
    void registerProductStateListener(ProductStateListener listener);

    /**
     * <p>Отмена регистрации слушателя состояния продуктов.
     *
     * @param listener удаляемый слушатель.
     */
    void unregisterProductStateListener(ProductStateListener listener);

    /**
     * <p>Интерфейс для нотификации о покупках, консуме и восстановлении продуктов.
     */
    interface ProductStateListener {

        /**
         * <p>Функция для слушателей. Информация о приобретении продукта.
         *
         * @param productManager менеджер продуктов, в котором произошла покупка.
         * @param productId      уникальное наименование продукта.
         * @param cause          источник события покупки для аналитики.
         */
        void onProductPurchased(IProductManager productManager, String productId, CreationCause cause);

        /**
         * <p>Функция для слушателей. Информация о консуме продукта.
         *
         * @param productManager менеджер продуктов, в котором произошел консум продукта.
         * @param productId      уникальное наименование продукта.
         */
        void onProductConsumed(IProductManager productManager, String productId);

        /**
         * <p>Функция для слушателей. Информация о восстановленных продуктах.
         *
         * @param productManager    менеджер продуктов, в котором произошло восстановление продуктов.
         * @param restoredProductIds восстановленные продукты.
         * @param refundedProductIds возвращенные продукты.
         */
        void onProductsRestored(IProductManager productManager, Set<String> restoredProductIds, Set<String> refundedProductIds);

    }

}
