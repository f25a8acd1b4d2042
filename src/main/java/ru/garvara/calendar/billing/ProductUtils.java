package ru.garvara.calendar.billing;

import android.content.Context;
import android.content.Intent;

import ru.garvara.calendar.utils.CreationCause;

/**
 * <p>Вспомогательные функции для биллинга.
 */
public final class ProductUtils {

    /**
     * <p>Запуск процесса покупки продукта в рамках {@link ProductActivity}.
     *
     * @param context     контекст приложения.
     * @param productId   уникальное наименование продукта.
     * @param productType тип продукта.
     * @param cause       источник покупки.
     */
    public static void launchProductPurchaseFlow(Context context, String productId, String productType, CreationCause cause) {
        // The extras are read back in ProductActivity.onPrepared. The cause is read back with
        // getSerializableExtra, so a null cause reaches analytics as null.
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra(ProductActivity.EXTRA_PRODUCT_ID, productId);
        intent.putExtra(ProductActivity.EXTRA_PRODUCT_TYPE, productType);
        intent.putExtra(ProductActivity.EXTRA_CREATION_CAUSE, cause);
        context.startActivity(intent);
    }

}
