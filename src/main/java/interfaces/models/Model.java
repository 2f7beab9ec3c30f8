/*
 * Contract for items with a text id and English and Russian names that can sync from another
 * Model.
 */
package interfaces.models;

public interface Model {
    String getTextId();
    String getNameEng();
    String getNameRus();

    void setId(String id);
    void setNameEng(String nameEng);
    void setNameRus(String nameRus);

    String getProperName();

    void synchronizeModel(Model model);
}
